/*
 * Caches one value that an initializer builds on first demand; the initializer defaults to
 * BillingManagerFactory.INSTANCE.
 */
package app.callbacks;

import com.teldato.livebets.BillingManagerFactory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class LazyValue<T, A> {
    public volatile T cachedValue;
    public Function1<? super A, ? extends T> initializer;

    public LazyValue() {
        this.initializer = (Function1<? super A, ? extends T>) BillingManagerFactory.INSTANCE;
    }

    /**
     * This uses double-checked locking: the volatile read serves the fast path, and the re-read
     * under the lock stops two threads from both building a value. Only the first successful
     * call's argument is used, and later arguments are ignored.
     */
    public final T getValue(A argument) {
        T cached = this.cachedValue;
        if (cached != null) {
            return cached;
        }
        synchronized (this) {
            T value = this.cachedValue;
            if (value == null) {
                Function1<? super A, ? extends T> initializer = this.initializer;
                Intrinsics.checkNotNull(initializer);
                T created = initializer.invoke(argument);
                value = created;
                this.cachedValue = created;
                // The initializer is dropped once a value exists. If the initializer throws,
                // neither field changes and the next call tries again.
                this.initializer = null;
            }
            return value;
        }
    }
}
