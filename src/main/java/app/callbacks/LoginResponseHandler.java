/*
 * Runs against the attached Context after a login reply arrives with a body. The views are updated
 * first, then the body is parsed with org.json and exactly one message is shown through
 * UiUtils.showError on the fragment's activity. The fragment's binding and activityContext must be
 * set before it is invoked.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.databinding.LoginBinding;

import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Given a Context with a response body, hides the progress bar and recolours the status text. It
 * then shows the body's "msg" value, or err_fail2 when that key is absent or the body is not JSON.
 */
public final class LoginResponseHandler extends Lambda<Unit> implements Function1<Context, Unit> {
    public final LoginFragment fragment;
    public final String responseBody;

    public LoginResponseHandler(LoginFragment fragment, String responseBody) {
        super(1);
        this.fragment = fragment;
        this.responseBody = responseBody;
    }

    @Override
    public final Unit invoke(Context attachedContext) {
        Intrinsics.checkNotNullParameter(attachedContext, "$this$checkIfFragmentAttached");
        LoginBinding loginBinding = this.fragment.binding;
        Intrinsics.checkNotNull(loginBinding);
        // The progress bar is hidden before parsing, so it is gone even when the body cannot be
        // parsed.
        loginBinding.progressBar.setVisibility(View.GONE);
        LoginBinding loginBinding2 = this.fragment.binding;
        Intrinsics.checkNotNull(loginBinding2);
        Resources resources = attachedContext.getResources();
        Context themeContext = this.fragment.activityContext;
        if (themeContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            themeContext = null;
        }
        // The Dark colour is resolved in the activity's theme, not in the attached context's
        // theme.
        int color = resources.getColor(R.color.Dark, themeContext.getTheme());
        loginBinding2.txtLogin.setTextColor(color);
        try {
            // A body that does not parse as a JSON object shows err_fail2, as one without "msg" does.
            JSONObject jsonResponse = new JSONObject(this.responseBody.toString());
            // has() is also true when msg is present with a JSON null value.
            if (jsonResponse.has("msg")) {
                AppCompatActivity activity = this.fragment.activityContext;
                if (activity == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    activity = null;
                }
                // get().toString() shows values that are not strings in text form. For example, a
                // number 5 becomes "5" and a JSON null becomes "null".
                UiUtils.showError(activity, jsonResponse.get("msg").toString());
            } else {
                AppCompatActivity activity = this.fragment.activityContext;
                if (activity == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("activityContext");
                    activity = null;
                }
                String message = attachedContext.getString(R.string.err_fail2);
                Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.err_fail2)");
                UiUtils.showError(activity, message);
            }
        } catch (JSONException e) {
            UiUtils.showError(this.fragment.activityContext, attachedContext.getString(R.string.err_fail2));
        }
        return Unit.INSTANCE;
    }
}
