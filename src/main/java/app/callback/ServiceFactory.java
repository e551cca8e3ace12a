/*
 * Builds Uploader instances for dependency injection, combining seven injected providers with two
 * clock factories that it creates itself. The constructor stores the providers, and get() asks
 * each of them for a value and passes the values to Uploader in its constructor's order. The wall
 * clock and the uptime clock always come from those internal factories and cannot be swapped
 * through the constructor.
 */
package app.callback;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import events.EventStore;
import events.MetricsStore;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * Each get() builds a fresh Uploader and pulls a value from every provider.
 */
public final class ServiceFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<BackendRegistry> backendRegistryProvider;
    public final Provider<Clock> uptimeClockProvider;
    public final Provider<Clock> wallClockProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<MetricsStore> metricsStoreProvider;
    public final Provider<TaskScheduler> retrySchedulerProvider;
    public final Provider<SynchronizationGuard> guardProvider;
    public final Provider<EventStore> eventStoreProvider;

    /**
     * The parameter order differs from the field order: the event store is third, the retry
     * scheduler fourth, the executor fifth, the guard sixth and the metrics store seventh. Callers
     * must match these positions, because the raw Provider types let a swapped argument compile.
     */
    public ServiceFactory(Provider contextProvider, Provider backendRegistryProvider, Provider eventStoreProvider, Provider retrySchedulerProvider, Provider executorProvider, Provider guardProvider, Provider metricsStoreProvider) {
        // The clocks come from the library's time module factories rather than from parameters.
        TimeModule_EventClockFactory wallClockProvider = TimeModule_EventClockFactory.create();
        TimeModule_UptimeClockFactory uptimeClockProvider = TimeModule_UptimeClockFactory.create();
        this.contextProvider = contextProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.retrySchedulerProvider = retrySchedulerProvider;
        this.executorProvider = executorProvider;
        this.guardProvider = guardProvider;
        // wallClockProvider holds the wall clock and uptimeClockProvider holds the uptime clock. get()
        // passes them to Uploader in that order.
        this.wallClockProvider = wallClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.metricsStoreProvider = metricsStoreProvider;
    }

    @Override
    public Object get() {
        // The argument order must match Uploader's constructor. metricsStoreProvider supplies the
        // MetricsStore here.
        return new Uploader(this.contextProvider.get(), this.backendRegistryProvider.get(), this.eventStoreProvider.get(), this.retrySchedulerProvider.get(), this.executorProvider.get(), this.guardProvider.get(), this.wallClockProvider.get(), this.uptimeClockProvider.get(), this.metricsStoreProvider.get());
    }
}
