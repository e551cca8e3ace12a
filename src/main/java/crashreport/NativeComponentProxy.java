/*
 * An AtomicReference holds the component: it is null until set and can be read or set across
 * threads without a lock.
 */
package crashreport;

import java.util.concurrent.atomic.AtomicReference;

/** Holds the native component once it is available. */
public final class NativeComponentProxy {
    public final AtomicReference<NativeComponent> component = new AtomicReference<>();
}
