package app.callbacks;

import com.teldato.livebets.databinding.RegisterBinding;

import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Scrolls the register form to its first name field. The string argument is checked for null but not
 * otherwise used.
 */
public final class RegisterScrollToHeader extends Lambda<Unit> implements Function1<String, Unit> {
    public final RegisterFragment fragment;

    public RegisterScrollToHeader(RegisterFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        RegisterFragment fragment = this.fragment;
        // Scrolls only when isAdded() returns true.
        if (fragment.isAdded()) {
            RegisterBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            RegisterBinding binding2 = fragment.binding;
            Intrinsics.checkNotNull(binding2);
            // The first name field's top, relative to its parent, becomes the vertical scroll target. The
            // horizontal position stays at 0.
            int top = binding2.inputFirstName.getTop();
            binding.scrollView.smoothScrollTo(0, top);
        }
        return Unit.INSTANCE;
    }
}
