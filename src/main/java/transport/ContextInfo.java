package transport;

import delivery.DeliveryPriority;

/** Where events go: a backend name and a priority. */
public final class ContextInfo {
    public final String backendName;
    public final DeliveryPriority priority;

    public ContextInfo(String backendName, DeliveryPriority priority) {
        this.backendName = backendName;
        this.priority = priority;
    }

    public DeliveryPriority getPriority() {
        return priority;
    }

    public ContextInfo withPriority(DeliveryPriority priority) {
        return new ContextInfo(backendName, priority);
    }
}
