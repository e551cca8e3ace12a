/*
 * Turns a login-area server reply into user feedback once a Context is available. A reply with an
 * "error" field shows its "msg" as a message or as an error; a reply without one shows a generic
 * failure text. The fragment's progress bar is then hidden. JSON failures are rethrown unchanged.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

import org.json.JSONObject;

import com.teldato.livebets.databinding.LoginBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginResponseAction extends Lambda implements Function1 {
    public final JSONObject response;
    public final LoginFragment fragment;

    public LoginResponseAction(LoginFragment fragment, JSONObject jSONObject) {
        super(1);
        this.response = jSONObject;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            Context context = (Context) obj;
            Intrinsics.checkNotNullParameter(context, "$this$checkIfFragmentAttached");
            JSONObject jSONObject = this.response;
            boolean has = jSONObject.has("error");
            LoginFragment loginFragment = this.fragment;
            if (has) {
                // Comparing the text form accepts both a numeric 0 and the string "0"; for example
                // {"error":0,"msg":"Sent"} shows "Sent" in a message dialog.
                if (Intrinsics.areEqual(jSONObject.get("error").toString(), "0")) {
                    UiUtils.showMessageDialog(loginFragment.activityContext, jSONObject.get("msg").toString(), false);
                } else {
                    UiUtils.showError(loginFragment.activityContext, jSONObject.get("msg").toString());
                }
            } else {
                AppCompatActivity activity = loginFragment.activityContext;
                // The text comes from the passed Context, while the dialog is shown on the
                // fragment's activity.
                String message = context.getString(R.string.err_fail2);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_fail2)");
                UiUtils.showError(activity, message);
            }
            // Not reached if a lookup above throws, such as for a reply with "error" but no "msg",
            // which leaves the progress bar visible.
            LoginBinding loginBinding = loginFragment.binding;
            Intrinsics.checkNotNull(loginBinding);
            loginBinding.progressBar.setVisibility(View.GONE);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked or not, unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
