/*
 * Each register call overwrites the single public sink field, which stays null until the first
 * call.
 */
package breadcrumbs;

/** Breadcrumb source fed by analytics events; keeps the sink registered last. */
public final class BreadcrumbAnalyticsEventReceiver implements HandlerRegistry {
    public BreadcrumbSink sink;

    @Override
    public void register(BreadcrumbSink sink) {
        this.sink = sink;
    }
}
