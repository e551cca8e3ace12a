/*
 * Lazily creates one shared registry holding a DefaultTaskExecutor, using double-checked locking
 * on a volatile field.
 */
package ui.singleton;

import androidx.arch.core.executor.DefaultTaskExecutor;

public final class SingletonRegistry {
    /**
     * Volatile, so a thread that sees a non-null value also sees the fully constructed object.
     */
    public static volatile SingletonRegistry instance;

    public final DefaultTaskExecutor helper = new DefaultTaskExecutor();

    public static SingletonRegistry getInstance() {
        SingletonRegistry  i = SingletonRegistry .instance;
        // Fast path: once the instance is published, callers skip the lock.
        if (i != null) return i;

        synchronized (SingletonRegistry .class) {
            i = SingletonRegistry .instance;
            // Rechecked under the class lock so that two first callers racing each other create
            // only one instance.
            if (i == null) {
                SingletonRegistry .instance = i = new SingletonRegistry();
            }
        }
        return i;
    }
}
