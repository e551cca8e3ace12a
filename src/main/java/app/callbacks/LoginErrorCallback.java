/*
 * Invoked with a Context, it resets the login screen after a failed request and reports the
 * failure. It reads the fragment's binding and activityContext, and it throws if either has not
 * been set yet.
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

/** Hides the login progress bar and shows the error of a failed login request. */
public final class LoginErrorCallback extends Lambda implements Function1 {
    public final LoginFragment fragment;
    public final VolleyError error;

    public LoginErrorCallback(LoginFragment fragment, VolleyError error) {
        // The 1 is the arity passed to Lambda: the function takes exactly one argument.
        super(1);
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final Object invoke(Object obj) {
        Context context = (Context) obj;
        // The argument must be a non-null Context. Any other type fails the cast above, and null
        // makes this check throw.
        Intrinsics.checkNotNullParameter(context, "$this$checkIfFragmentAttached");
        LoginFragment loginFragment = this.fragment;
        LoginBinding binding = loginFragment.binding;
        // The binding exists only while the fragment's view does; a null binding throws
        // NullPointerException here instead of failing later.
        Intrinsics.checkNotNull(binding);
        // GONE, so the bar also gives up its layout space.
        binding.progressBar.setVisibility(View.GONE);
        LoginBinding binding2 = loginFragment.binding;
        Intrinsics.checkNotNull(binding2);
        Resources resources = context.getResources();
        Context activityContext = loginFragment.activityContext;
        // An unset activityContext ends the call with UninitializedPropertyAccessException before
        // any text or error is shown.
        if (activityContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            throw null;
        }
        // The resources come from the passed context, but the color is resolved against the
        // activity's theme.
        binding2.txtLogin.setTextColor(resources.getColor(R.color.Dark, activityContext.getTheme()));
        AppCompatActivity activity = loginFragment.activityContext;
        if (activity != null) {
            // A Volley error with no message, such as a timeout, shows the request-timeout text.
            String message = this.error.getMessage();
            if (message == null) {
                message = context.getString(R.string.err_request_timeout);
            }
            UiUtils.showError(activity, message);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("activityContext");
            throw null;
        }
        // Function1 must return an object, so Unit stands for "no result".
        return Unit.INSTANCE;
    }
}
