/*
 * Scrolls the register form's scroll view so that the confirm-password input sits at the top, but
 * only when the fragment reports it is ready.
 */
package app.callbacks;

import com.teldato.livebets.databinding.RegisterBinding;

import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Scrolls the register form to the password confirmation field. */
public final class RegisterScrollToConfirmPassword extends Lambda implements Function1 {
    public final RegisterFragment fragment;

    public RegisterScrollToConfirmPassword(RegisterFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // The string argument is only checked for null; it does not affect the scroll.
        String it = (String) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        RegisterFragment registerFragment = this.fragment;
        // When the fragment is not ready, nothing scrolls, but Unit is still returned.
        if (registerFragment.isFragmentReady()) {
            RegisterBinding binding = registerFragment.binding;
            Intrinsics.checkNotNull(binding);
            RegisterBinding binding2 = registerFragment.binding;
            Intrinsics.checkNotNull(binding2);
            // getTop is measured inside the input's parent, so it matches a scroll offset only
            // when that parent is the scroll view's content.
            int pass2Position = binding2.inputConfirmPassword.getTop();
            binding.scrollView.smoothScrollTo(0, pass2Position);
        }
        return Unit.INSTANCE;
    }
}
