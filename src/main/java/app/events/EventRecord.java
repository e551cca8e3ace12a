/*
 * Read-only view of a stored event, implemented by EventEntry.
 */
package app.events;

import transport.ContextInfo;
import transport.EventData;

/** A stored event: its row id, its context and its data. */
public interface EventRecord {
    long getId();

    ContextInfo getTarget();

    EventData getEvent();
}
