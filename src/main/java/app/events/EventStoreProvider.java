package app.events;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.time.TimeModule_EventClockFactory;
import com.google.android.datatransport.runtime.time.TimeModule_UptimeClockFactory;

import javax.inject.Provider;


public final class EventStoreProvider implements Provider {
    public final Provider<String> tagProvider;
    public final Provider<Clock> clockSource;
    public final Provider<DatabaseHelper> prefsProvider;
    public final Provider<Clock> configSource;
    public final Provider<QueryLimits> eventCache;

    /**
     * Only the helper and tag providers are injected. The two time sources and the query limits
     * come from singleton factory instances.
     */
    public EventStoreProvider(Provider<DatabaseHelper> prefsProvider, Provider<String> tagProvider) {
        TimeModule_EventClockFactory primaryFactory = TimeModule_EventClockFactory.create();
        TimeModule_UptimeClockFactory secondaryFactory = TimeModule_UptimeClockFactory.create();
        QueryLimitsFactory limitsFactory = QueryLimitsFactory.InstanceHolder.INSTANCE;
        this.configSource = primaryFactory;
        this.clockSource = secondaryFactory;
        this.eventCache = limitsFactory;
        this.prefsProvider = prefsProvider;
        this.tagProvider = tagProvider;
    }

    @Override
    public final Object get() {
        // Each call builds a new EventDatabase. The tag provider itself is passed, not its current
        // value. The primary source goes first, the secondary second.
        return new EventDatabase(this.configSource.get(), this.clockSource.get(), (QueryLimits) this.eventCache.get(), (DatabaseHelper) this.prefsProvider.get(), (Provider) this.tagProvider);
    }
}
