package app.callback;

import android.content.Context;

import backend.BackendConfig;

import clock.Clock;
import clock.UptimeClockProvider;
import clock.WallClockProvider;

import events.EventStore;
import events.MetricsStore;

import inject.ValueProvider;

import java.util.concurrent.Executor;

import sync.SyncGuard;

/**
 * Each get() builds a fresh ItemSink and pulls a value from every provider.
 */
public final class ServiceFactory implements ValueProvider {
    public final ValueProvider<Context> contextProvider;
    public final ValueProvider<BackendConfig> configProvider;
    public final ValueProvider<Clock> decoderProvider;
    public final ValueProvider<Clock> encoderProvider;
    public final ValueProvider<Executor> executorProvider;
    public final ValueProvider<MetricsStore> clockProvider;
    public final ValueProvider<TaskScheduler> sessionProvider;
    public final ValueProvider<SyncGuard> eventProvider;
    public final ValueProvider<EventStore> storeProvider;

    /**
     * Both clocks come from fixed singleton holders and are never injected.
     */
    public ServiceFactory(ValueProvider contextProvider, ValueProvider configProvider, ValueProvider storeProvider, ValueProvider sessionProvider, ValueProvider executorProvider, ValueProvider eventProvider, ValueProvider clockProvider) {
        WallClockProvider wallClockProvider = WallClockProvider.Holder.INSTANCE;
        UptimeClockProvider uptimeClockProvider = UptimeClockProvider.Holder.INSTANCE;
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
