package events;

import logging.DropLog;

/** Store of client health metrics (dropped events). */
public interface MetricsStore {
    void reset();

    void recordDropped(long count, DropLog.Reason reason, String logSource);

    Object loadMetrics();
}
