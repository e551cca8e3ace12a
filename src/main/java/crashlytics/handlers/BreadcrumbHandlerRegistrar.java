package crashlytics.handlers;

import android.util.Log;

import breadcrumbs.BreadcrumbSink;
import breadcrumbs.HandlerRegistry;

public final class BreadcrumbHandlerRegistrar implements HandlerRegistry {
  // Registration is not supported here; it is only reported at debug level.
  @Override
  public void register(BreadcrumbSink sink) {
    // Nothing is registered and the sink is ignored; the message appears only when debug logging
    // is enabled for this tag.
    if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
      Log.d(
          "FirebaseCrashlytics",
          "Could not register handler for breadcrumbs events.",
          null);
    }
  }
}
