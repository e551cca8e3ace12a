/*
 * Immutable holder of the maximum event count per query; QueryLimitsFactory supplies 100.
 */
package app.events;

/** Limits of the event store's queries. */
public final class QueryLimits {
    public final int maxEvents;

    public QueryLimits(int maxEvents) {
        this.maxEvents = maxEvents;
    }

    public int getMaxEvents() {
        return maxEvents;
    }
}
