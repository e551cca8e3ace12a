/*
 * Only the nested Listener is declared; it receives one Event per call.
 */
package events;

/** Source of events; only its listener type is used. */
public interface EventSource {
    interface Listener {
        void onEvent(Event event);
    }
}
