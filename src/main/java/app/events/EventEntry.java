/*
 * Immutable EventRecord that returns the row id, context and event data given to its constructor;
 * EventDatabase.loadEvents builds one of these for each event row it reads.
 */
package app.events;

import transport.ContextInfo;
import transport.EventData;

/** A stored event as loadBatch returns it. */
public final class EventEntry implements EventRecord {
    public final long id;
    public final ContextInfo target;
    public final EventData event;

    public EventEntry(long id, ContextInfo target, EventData event) {
        this.id = id;
        this.target = target;
        this.event = event;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ContextInfo getTarget() {
        return target;
    }

    @Override
    public EventData getEvent() {
        return event;
    }
}
