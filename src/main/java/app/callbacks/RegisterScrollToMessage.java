package app.callbacks;

import android.view.View;

import com.teldato.livebets.databinding.RegisterBinding;

import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Scrolls the register form to the privacy row. The string argument is checked for null but not
 * otherwise used.
 */
public final class RegisterScrollToMessage extends Lambda<Unit> implements Function1<String, Unit> {
    public final RegisterFragment fragment;

    public RegisterScrollToMessage(RegisterFragment fragment) {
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
            // The privacy row is also null-checked before its top is used as the vertical target.
            // The horizontal position stays at 0.
            View privacyRow = binding2.privacyLayout;
            Intrinsics.checkNotNull(privacyRow);
            int top = privacyRow.getTop();
            binding.scrollView.smoothScrollTo(0, top);
        }
        return Unit.INSTANCE;
    }
}
