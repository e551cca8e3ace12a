package app.events;

import factories.ObjectFactory;
import providers.ValueProvider;
import time.PrimaryTimeSourceFactory;
import time.SecondaryTimeSourceFactory;
import time.TimeSource;

public final class EventStoreProvider implements ObjectFactory {
    public final ValueProvider<String> tagProvider;
    public final ValueProvider<TimeSource> clockSource;
    public final ValueProvider<DatabaseHelper> prefsProvider;
    public final ValueProvider<TimeSource> configSource;
    public final ValueProvider<QueryLimits> eventCache;

    /**
     * Only the helper and tag providers are injected. The two time sources and the query limits
     * come from singleton factory instances.
     */
    public EventStoreProvider(ValueProvider<DatabaseHelper> prefsProvider, ValueProvider<String> tagProvider) {
        PrimaryTimeSourceFactory primaryFactory = PrimaryTimeSourceFactory.InstanceHolder.INSTANCE;
        SecondaryTimeSourceFactory secondaryFactory = SecondaryTimeSourceFactory.InstanceHolder.INSTANCE;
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
