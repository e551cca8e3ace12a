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
 * Each get() builds a fresh ItemSink and pulls a value from every provider.
 */
public final class ServiceFactory implements Provider {
    public final Provider<Context> contextProvider;
    public final Provider<BackendRegistry> configProvider;
    public final Provider<Clock> decoderProvider;
    public final Provider<Clock> encoderProvider;
    public final Provider<Executor> executorProvider;
    public final Provider<MetricsStore> clockProvider;
    public final Provider<TaskScheduler> sessionProvider;
    public final Provider<SynchronizationGuard> eventProvider;
    public final Provider<EventStore> storeProvider;

    /**
     * Both clocks come from fixed singleton holders and are never injected.
     */
    public ServiceFactory(Provider contextProvider, Provider configProvider, Provider storeProvider, Provider sessionProvider, Provider executorProvider, Provider eventProvider, Provider clockProvider) {
        TimeModule_EventClockFactory wallClockProvider = TimeModule_EventClockFactory.create();
        TimeModule_UptimeClockFactory uptimeClockProvider = TimeModule_UptimeClockFactory.create();
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.sessionProvider = sessionProvider;
        this.executorProvider = executorProvider;
        this.eventProvider = eventProvider;
        // encoderProvider holds the wall clock and decoderProvider holds the uptime clock. get()
        // passes them to ItemSink in that order.
        this.encoderProvider = wallClockProvider;
        this.decoderProvider = uptimeClockProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public Object get() {
        // The argument order must match ItemSink's constructor. clockProvider supplies the
        // MetricsStore here.
        return new ItemSink(this.contextProvider.get(), this.configProvider.get(), this.storeProvider.get(), this.sessionProvider.get(), this.executorProvider.get(), this.eventProvider.get(), this.encoderProvider.get(), this.decoderProvider.get(), this.clockProvider.get());
    }
}
