package app.events;

import clock.Clock;
import clock.UptimeClockProvider;
import clock.WallClockProvider;
import inject.ValueProvider;

public final class EventStoreProvider implements ValueProvider {
    public final ValueProvider<String> tagProvider;
    public final ValueProvider<Clock> clockSource;
    public final ValueProvider<DatabaseHelper> prefsProvider;
    public final ValueProvider<Clock> configSource;
    public final ValueProvider<QueryLimits> eventCache;

    /**
     * Only the helper and tag providers are injected. The two time sources and the query limits
     * come from singleton factory instances.
     */
    public EventStoreProvider(ValueProvider<DatabaseHelper> prefsProvider, ValueProvider<String> tagProvider) {
        WallClockProvider primaryFactory = WallClockProvider.Holder.INSTANCE;
        UptimeClockProvider secondaryFactory = UptimeClockProvider.Holder.INSTANCE;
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
        return new EventDatabase(this.configSource.get(), this.clockSource.get(), (QueryLimits) this.eventCache.get(), (DatabaseHelper) this.prefsProvider.get(), (ValueProvider) this.tagProvider);
    }
}
