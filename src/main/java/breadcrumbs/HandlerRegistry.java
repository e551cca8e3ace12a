/*
 * One-method contract: register hands a source the sink its breadcrumbs go to.
 */
package breadcrumbs;

/** A breadcrumb source that sinks register with. */
public interface HandlerRegistry {
    void register(BreadcrumbSink sink);
}
