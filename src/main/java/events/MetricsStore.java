/*
 * Records dropped-event counts with a LogEventDropped reason and a log source; loadMetrics returns
 * the metrics as an untyped Object.
 */
package events;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

/** Store of client health metrics (dropped events). */
public interface MetricsStore {
    void reset();

    void recordDropped(long count, LogEventDropped.Reason reason, String logSource);

    Object loadMetrics();
}
