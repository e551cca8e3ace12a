package app.events;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;

public final class EventStoreProvider implements Provider {
    public final Provider<String> packageNameProvider;
    public final Provider<Clock> uptimeClockProvider;
    public final Provider<DatabaseHelper> helperProvider;
    public final Provider<Clock> wallClockProvider;
    public final Provider<QueryLimits> queryLimitsProvider;

    /**
     * Only the helper and package name providers are injected. The two clocks and the query limits
     * come from singleton factory instances.
     */
    public EventStoreProvider(Provider<DatabaseHelper> helperProvider, Provider<String> packageNameProvider) {
        TimeModule_EventClockFactory wallClockProvider = TimeModule_EventClockFactory.create();
        TimeModule_UptimeClockFactory uptimeClockProvider = TimeModule_UptimeClockFactory.create();
        QueryLimitsFactory limitsFactory = QueryLimitsFactory.InstanceHolder.INSTANCE;
        this.wallClockProvider = wallClockProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.queryLimitsProvider = limitsFactory;
        this.helperProvider = helperProvider;
        this.packageNameProvider = packageNameProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a new EventDatabase. The package name provider itself is passed, not its
        // current value. The wall clock goes first, the uptime clock second.
        return new EventDatabase(this.wallClockProvider.get(), this.uptimeClockProvider.get(), this.queryLimitsProvider.get(), this.helperProvider.get(), this.packageNameProvider);
    }
}
