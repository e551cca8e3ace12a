/*
 * Reports a login request that ended in a Volley error, using the attached Context. It hides the
 * progress bar, sets the login text to the Dark colour in the activity's theme, and shows the
 * error message or the request-timeout text through UiUtils.showError. The fragment's binding and
 * activityContext must be set before it is invoked.
 */
package app.callbacks;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.teldato.livebets.databinding.LoginBinding;

import com.android.volley.VolleyError;
import com.teldato.livebets.LoginFragment;
import com.teldato.livebets.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LoginExceptionHandler extends Lambda<Unit> implements Function1<Context, Unit> {
    public final LoginFragment fragment;
    public final VolleyError error;

    public LoginExceptionHandler(LoginFragment fragment, VolleyError error) {
        super(1);
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final Unit invoke(Context attachedContext) {
        Intrinsics.checkNotNullParameter(attachedContext, "$this$checkIfFragmentAttached");
        LoginBinding loginBinding = this.fragment.binding;
        // The binding must still exist, and checkNotNull throws before any view changes if it does
        // not.
        Intrinsics.checkNotNull(loginBinding);
        loginBinding.progressBar.setVisibility(View.GONE);
        LoginBinding loginBinding2 = this.fragment.binding;
        Intrinsics.checkNotNull(loginBinding2);
        Resources resources = attachedContext.getResources();
        Context themeContext = this.fragment.activityContext;
        // If activityContext is uninitialized, the Kotlin helper throws here, so neither the
        // colour nor the message is applied.
        if (themeContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            themeContext = null;
        }
        // The colour is looked up in the attached context's resources and resolved with the
        // activity's theme.
        int color = resources.getColor(R.color.Dark, themeContext.getTheme());
        loginBinding2.txtLogin.setTextColor(color);
        AppCompatActivity activity = this.fragment.activityContext;
        if (activity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            activity = null;
        }
        // An error whose message is null, such as a timeout, shows the request-timeout text.
        String message = this.error.getMessage();
        if (message == null) {
            message = attachedContext.getString(R.string.err_request_timeout);
        }
        // The error is shown on the activity, whichever source the message text came from.
        UiUtils.showError(activity, message);
        return Unit.INSTANCE;
    }
}
