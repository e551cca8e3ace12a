package app.callbacks;

import com.teldato.livebets.databinding.RegisterBinding;

import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Scrolls the register form to the email field. The string argument is checked for null but not
 * otherwise used.
 */
public final class RegisterScrollToEmail extends Lambda<Unit> implements Function1<String, Unit> {
    public final RegisterFragment fragment;

    public RegisterScrollToEmail(RegisterFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    /**
     * The string argument is never read, but a null argument still throws at the check. Nothing
     * scrolls until isFragmentReady() is true, because binding must be set before it is read.
     */
    @Override
    public final Unit invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RegisterFragment fragment = this.fragment;
        if (fragment.isFragmentReady()) {
            RegisterBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            RegisterBinding binding2 = fragment.binding;
            Intrinsics.checkNotNull(binding2);
            // The email view's top, relative to its parent, is the vertical target. The horizontal
            // position stays at 0.
            // getTop() is measured from the field's parent, so the scroll lands on the field only
            // when that parent fills the scroll view's content.
            int top = binding2.inputEmail.getTop();
            binding.scrollView.smoothScrollTo(0, top);
        }
        return Unit.INSTANCE;
    }
}
