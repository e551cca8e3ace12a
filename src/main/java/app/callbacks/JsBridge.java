/*
 * Exposes performClick to page script in a WebView and routes each call to one of two actions for
 * the info fragment. For oper "2" with a stored "sub_direct_link", the link is opened through an
 * ACTION_VIEW intent. Every other call, including "2" with no stored link, shows a
 * cancel-subscription dialog whose callback is an UnsubscribeFunction bound to the same fragment.
 * The fragment's prefs must be set, and on the dialog path its activityContext too, otherwise an
 * UninitializedPropertyAccessException is thrown.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.InfoFragment;

import kotlin.jvm.internal.Intrinsics;

/** JavaScript interface: opens the direct subscription link or asks to cancel the subscription. */
public final class JsBridge {
    public final InfoFragment fragment;

    public JsBridge(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public final void performClick(String oper) {
        Intrinsics.checkNotNullParameter(oper, "oper");
        InfoFragment fragment = this.fragment;
        SharedPreferences prefs = fragment.prefs;
        if (prefs == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefs");
            throw null;
        }
        String str = "sub_direct_link";
        // An absent key yields the default empty string, which sends oper "2" down the dialog path
        // below.
        String directLink = prefs.getString(str, "");
        if (Intrinsics.areEqual(oper, "2")) {
            if (!Intrinsics.areEqual(directLink, "")) {
                android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(directLink));
                fragment.startActivity(intent);
                return;
            }
        }
        AppCompatActivity activity = fragment.activityContext;
        if (activity != null) {
            String question = fragment.getString(com.teldato.livebets.R.string.cancel_question);
            Intrinsics.checkNotNullExpressionValue(question, "getString(R.string.cancel_question)");
            String title = fragment.getString(com.teldato.livebets.R.string.cancel_subscription);
            Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.cancel_subscription)");
            UnsubscribeFunction unsubscribeFunction = new UnsubscribeFunction(fragment);
            String btnLabel = fragment.getString(com.teldato.livebets.R.string.close);
            Intrinsics.checkNotNullExpressionValue(btnLabel, "getString(R.string.close)");
            // The literal "cancel" and the close label are passed to showDialog along with the
            // question, the title and the callback that runs the unsubscribe.
            UiUtils.showDialog(activity, question, title, "cancel", unsubscribeFunction, btnLabel);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("activityContext");
        throw null;
    }
}
