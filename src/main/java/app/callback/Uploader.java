/*
 * Holds four collaborators as final fields set once at construction: the event store, the retry
 * scheduler, the wall clock and the metrics store. SharedCallbacks.execute casts its first value
 * to this class and reaches the event store through it.
 */
package app.callback;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;

import events.EventStore;
import events.MetricsStore;

import java.util.concurrent.Executor;

/** The uploader's collaborators, as ServiceFactory hands them over; the callbacks read these. */
public final class Uploader {
    public final EventStore eventStore;
    public final TaskScheduler retryScheduler;
    public final Clock clock;
    public final MetricsStore metricsStore;

    public Uploader(Context context, BackendRegistry backendRegistry, EventStore eventStore, TaskScheduler retryScheduler, Executor executor, SynchronizationGuard guard, Clock clock, Clock uptimeClock, MetricsStore metricsStore) {
        this.eventStore = eventStore;
        this.retryScheduler = retryScheduler;
        this.clock = clock;
        this.metricsStore = metricsStore;
    }
}
