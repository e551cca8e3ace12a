package breadcrumbs;

/** Receives breadcrumbs. */
public interface BreadcrumbSink {
}
