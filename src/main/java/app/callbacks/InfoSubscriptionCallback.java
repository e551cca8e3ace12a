/*
 * Wraps an InfoFragment as a one-argument Kotlin function reference; each invoke casts the
 * argument to a String, forwards it with the stored receiver fragment to
 * InfoFragment.sendPurchaseRequest and returns Unit.
 */
package app.callbacks;

import com.teldato.livebets.InfoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class InfoSubscriptionCallback extends FunctionReferenceImpl implements Function1 {
    public InfoSubscriptionCallback(InfoFragment infoFragment) {
        super(1, infoFragment, InfoFragment.class, "changeSubscription", "changeSubscription(Ljava/lang/String;)V", 0);
    }

    @Override
    public final Object invoke(Object obj) {
        InfoFragment.sendPurchaseRequest((InfoFragment) this.receiver, (String) obj);
        return Unit.INSTANCE;
    }
}
