package app.callbacks;

import com.teldato.livebets.BillingManagerFactory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Lazy holder using double-checked locking. The volatile field makes the unsynchronised first read
 * safe. After the first computation, the initializer is cleared and later arguments are ignored.
 */
public class LazyValue<T, A> {
    public volatile T cachedValue;
    public Function1<? super A, ? extends T> initializer;

    public LazyValue() {
        this.initializer = (Function1<? super A, ? extends T>) BillingManagerFactory.INSTANCE;
    }

    public final T getValue(A info) {
        T t1 = this.cachedValue;
        if (t1 != null) {
            return t1;
        }
        synchronized (this) {
            T t12 = this.cachedValue;
            if (t12 == null) {
                Function1<? super A, ? extends T> function1 = this.initializer;
                Intrinsics.checkNotNull(function1);
                T th = function1.invoke(info);
                t12 = th;
                // A null result is not cached, so the next call fails the null check on the
                // cleared initializer.
                this.cachedValue = th;
                this.initializer = null;
            }
            return t12;
        }
    }
}
