/*
 * Callers read and change this plain HashMap directly; it has no locking of its own.
 */
package requests;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/** Token requests still running, by key. */
public final class RequestTracker {
    public final Map<String, Task<String>> pendingRequests = new HashMap<>();
}
