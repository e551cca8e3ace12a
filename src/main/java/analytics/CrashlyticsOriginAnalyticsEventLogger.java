/*
 * Keeps the AnalyticsConnector it is built with in a final field; BlockingAnalyticsEventLogger
 * holds one of these.
 */
package analytics;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/** Logs crash-reporter events through the analytics connector. */
public final class CrashlyticsOriginAnalyticsEventLogger {
    public final AnalyticsConnector connector;

    public CrashlyticsOriginAnalyticsEventLogger(AnalyticsConnector connector) {
        this.connector = connector;
    }
}
