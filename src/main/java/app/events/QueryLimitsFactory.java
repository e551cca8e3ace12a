package app.events;

import inject.ValueProvider;

/** Provides the default query limits: batches of up to 100 events. */
public final class QueryLimitsFactory implements ValueProvider<QueryLimits> {
    @Override
    public QueryLimits get() {
        return new QueryLimits(100);
    }

    public static final class InstanceHolder {
        public static final QueryLimitsFactory INSTANCE = new QueryLimitsFactory();
    }
}
