/*
 * Reports a failed registration request once a Context is available: it hides the fragment's
 * progress bar and shows the Volley error's message as an error on the fragment's activity. The
 * Context argument is only null-checked and is not otherwise used.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;
import com.teldato.livebets.RegisterFragment;

import com.teldato.livebets.databinding.RegisterBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RegisterErrorHandler extends Lambda implements Function1 {
    public final RegisterFragment fragment;
    public final VolleyError error;

    public RegisterErrorHandler(RegisterFragment fragment, VolleyError error) {
        super(1);
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final Object invoke(Object obj) {
        Context context = (Context) obj;
        Intrinsics.checkNotNullParameter(context, "$this$checkIfFragmentAttached");
        RegisterFragment registerFragment = this.fragment;
        RegisterBinding registerBinding = registerFragment.binding;
        Intrinsics.checkNotNull(registerBinding);
        registerBinding.progressBar.setVisibility(View.GONE);
        // String.valueOf turns a null message into the text "null" rather than failing.
        UiUtils.showError(registerFragment.activityContext, String.valueOf(this.error.getMessage()));
        return Unit.INSTANCE;
    }
}
