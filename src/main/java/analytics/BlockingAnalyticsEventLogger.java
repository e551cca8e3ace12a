/*
 * Pairs a CrashlyticsOriginAnalyticsEventLogger with a TimeUnit in two final fields set once by
 * the constructor; nothing in this class waits or logs.
 */
package analytics;

import java.util.concurrent.TimeUnit;

/** Wraps an event logger, waiting in the given time unit for each event to come back. */
public final class BlockingAnalyticsEventLogger {
    public final CrashlyticsOriginAnalyticsEventLogger logger;
    public final TimeUnit timeUnit;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, TimeUnit timeUnit) {
        this.logger = logger;
        this.timeUnit = timeUnit;
    }
}
