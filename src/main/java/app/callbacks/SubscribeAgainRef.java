/*
 * Kotlin function reference to LoginFragment.subscribeAgain, bound to the fragment, whose invoke
 * carries that method's body. When the fragment's billing manager has products, it starts a
 * billing flow whose callback is a PurchaseRegisterRequest that carries the argument as its stage.
 */
package app.callbacks;

import com.teldato.livebets.BillingManager;
import com.teldato.livebets.LoginFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class SubscribeAgainRef extends FunctionReferenceImpl implements Function1 {
    public SubscribeAgainRef(LoginFragment fragment) {
        super(1, fragment, LoginFragment.class, "subscribeAgain", "subscribeAgain(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Unit invoke(Object p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        LoginFragment fragment = (LoginFragment) this.receiver;
        BillingManager iapHelper = fragment.iapHelper;
        if (iapHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
            iapHelper = null;
        }
        // With an empty product list nothing happens and no purchase callback is set up. iapHelper
        // must be initialized either way.
        if (!iapHelper.products.isEmpty()) {
            BillingManager iapHelper2 = fragment.iapHelper;
            if (iapHelper2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iapHelper");
                iapHelper2 = null;
            }
            // p0 must be a String, and any other type fails this cast.
            iapHelper2.launchBillingFlow(null, new PurchaseRegisterRequest(fragment, (String) p0));
        }
        return Unit.INSTANCE;
    }
}
