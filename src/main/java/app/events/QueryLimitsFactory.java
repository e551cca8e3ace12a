/*
 * Returns a new QueryLimits on every get call, while InstanceHolder keeps one shared factory that
 * is created when the holder class is first used.
 */
package app.events;

import javax.inject.Provider;

/** Provides the default query limits: batches of up to 100 events. */
public final class QueryLimitsFactory implements Provider<QueryLimits> {
    @Override
    public QueryLimits get() {
        return new QueryLimits(100);
    }

    public static final class InstanceHolder {
        public static final QueryLimitsFactory INSTANCE = new QueryLimitsFactory();
    }
}
