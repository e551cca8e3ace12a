package events;

/** An event handed to EventSource listeners. */
public interface Event {
}
