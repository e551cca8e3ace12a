package app.callback;

import events.EventStore;

import java.util.concurrent.Executor;

import sync.SyncGuard;

/**
 * A plain holder. Every field is final and set once in the constructor.
 */
public final class ServiceBundle {
    public final Executor executor;
    public final EventStore store;
    public final TaskScheduler session;
    public final SyncGuard scheduler;

    public ServiceBundle(Executor executor, EventStore eventStore, TaskScheduler taskScheduler, SyncGuard syncGuard) {
        this.executor = executor;
        this.store = eventStore;
        this.session = taskScheduler;
        this.scheduler = syncGuard;
    }
}
