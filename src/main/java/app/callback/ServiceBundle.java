/*
 * Holds the executor, event store, task scheduler and synchronization guard together;
 * ListenerAdapter.execute reads its store and scheduler to reschedule every stored context.
 */
package app.callback;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import events.EventStore;

import java.util.concurrent.Executor;

public final class ServiceBundle {
    public final Executor executor;
    public final EventStore store;
    public final TaskScheduler scheduler;
    public final SynchronizationGuard guard;

    public ServiceBundle(Executor executor, EventStore eventStore, TaskScheduler taskScheduler, SynchronizationGuard syncGuard) {
        this.executor = executor;
        this.store = eventStore;
        this.scheduler = taskScheduler;
        this.guard = syncGuard;
    }
}
