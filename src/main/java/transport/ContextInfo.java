/*
 * Keeps a backend name with a priority; the fields are final, so withPriority gives a new instance
 * with the same backend and the new priority, leaving the original as it was.
 */
package transport;

import com.google.android.datatransport.Priority;

/** Where events go: a backend name and a priority. */
public final class ContextInfo {
    public final String backendName;
    public final Priority priority;

    public ContextInfo(String backendName, Priority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }

    public ContextInfo withPriority(Priority priority) {
        return new ContextInfo(backendName, priority);
    }
}
