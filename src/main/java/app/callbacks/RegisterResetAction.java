/*
 * Holds a RegisterFragment as a zero-argument Kotlin function; each invoke writes false to the
 * flag and returns Unit.INSTANCE, so repeated calls have the same effect.
 */
package app.callbacks;

import com.teldato.livebets.RegisterFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * No-argument action that only clears the fragment's registrationPending.
 */
public final class RegisterResetAction extends Lambda implements Function0 {
    public final RegisterFragment fragment;

    public RegisterResetAction(RegisterFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        this.fragment.registrationPending = false;
        return Unit.INSTANCE;
    }
}
