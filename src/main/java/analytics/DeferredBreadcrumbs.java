/*
 * Groups a replaceable handler registry, a list of breadcrumb sinks that starts empty, and an
 * event logger that stays null until something assigns it.
 */
package analytics;

import breadcrumbs.BreadcrumbSink;
import breadcrumbs.HandlerRegistry;

import java.util.ArrayList;

/** Breadcrumb source and event logger that stand until analytics becomes available. */
public final class DeferredBreadcrumbs {
    public HandlerRegistry source;
    public final ArrayList<BreadcrumbSink> pendingHandlers = new ArrayList<>();
    public BlockingAnalyticsEventLogger eventLogger;

    public DeferredBreadcrumbs(HandlerRegistry source) {
        this.source = source;
    }
}
