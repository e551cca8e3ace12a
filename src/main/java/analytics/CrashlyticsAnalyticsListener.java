/*
 * Implements the analytics connector's message callback as a no-op and carries two public receiver
 * fields, one for origin events and one for breadcrumbs, which stay null until assigned because no
 * constructor sets them.
 */
package analytics;

import android.os.Bundle;

import breadcrumbs.BreadcrumbAnalyticsEventReceiver;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/** Analytics connector listener; holds the two receivers it is wired to. */
public final class CrashlyticsAnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    public BlockingAnalyticsEventLogger originEventReceiver;
    public BreadcrumbAnalyticsEventReceiver breadcrumbEventReceiver;

    @Override
    public void onMessageTriggered(int id, Bundle extras) {
        // Messages are not forwarded: nothing here reads them.
    }
}
