/*
 * Holds an event's metadata and changes it only through copies: toBuilder copies the map into a
 * builder, addMetadata puts a pair into that copy and replaces any value under the same name, and
 * build wraps the copy in a new EventData.
 */
package transport;

import java.util.HashMap;
import java.util.Map;

/** An event's data: its metadata as name/value pairs. */
public final class EventData {
    public final Map<String, String> metadata;

    public EventData(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public Builder toBuilder() {
        return new Builder(new HashMap<>(metadata));
    }

    public static final class Builder {
        private final Map<String, String> metadata;

        Builder(Map<String, String> metadata) {
            this.metadata = metadata;
        }

        public Builder addMetadata(String name, String value) {
            metadata.put(name, value);
            return this;
        }

        public EventData build() {
            return new EventData(metadata);
        }
    }
}
