/*
 * Exposes methods that script in the info page's web view can call, and routes each call into the
 * owning InfoFragment. Results appear as dialogs on the fragment's activity. Subscription changes
 * are confirmed through a dialog whose callback hands the choice to the fragment. A settings save
 * marks the fragment's preferences for reload.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.teldato.livebets.InfoFragment;
import com.teldato.livebets.R;

import kotlin.jvm.internal.Intrinsics;

public final class InfoJsBridge {
    public final InfoFragment fragment;

    public InfoJsBridge(InfoFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public final void onHelpMessage(int errorCode, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        // Zero means success and gets a plain dialog; any other code is shown as an error.
        if (errorCode == 0) {
            UiUtils.showDialog(this.fragment.activityContext, msg);
        } else {
            UiUtils.showError(this.fragment.activityContext, msg);
        }
    }

    @JavascriptInterface
    public final void onSettingsSaveClick(int errorCode) {
        String message = errorCode == 0 ? this.fragment.getString(R.string.settings_save_success) : this.fragment.getString(R.string.settings_save_failure);
        Intrinsics.checkNotNullExpressionValue(message, "when (error_code) {\n    …re)\n                    }");
        UiUtils.showDialog(this.fragment.activityContext, message);
        // The flag is written after either outcome, failure included, and apply() saves it in the
        // background.
        this.fragment.prefs.edit().putBoolean("toReload", true).apply();
    }

    @JavascriptInterface
    public final void onCancelSubscription() {
        // Same dialog shape as the revoke path, differing only in its texts, the "cancel" tag and
        // the callback class.
        UiUtils.showDialog(this.fragment.activityContext, this.fragment.getString(R.string.cancel_question), this.fragment.getString(R.string.cancel_subscription), "cancel", new InfoSubscriptionCallback(this.fragment), this.fragment.getString(R.string.close));
    }

    @JavascriptInterface
    public final void onRevokeSubscription() {
        UiUtils.showDialog(this.fragment.activityContext, this.fragment.getString(R.string.revoke_question), this.fragment.getString(R.string.revoke_subscription), "revoke", new InfoRevokeCallback(this.fragment), this.fragment.getString(R.string.close));
    }

    @JavascriptInterface
    public final void onRestartSubscription() {
        Log.d("IAP", "Restart Subscription");
        // Hands the store's subscription page to whatever activity handles an ACTION_VIEW of that
        // address.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions?sku=livebets_week&package=livebets"));
        this.fragment.startActivity(intent);
    }
}
