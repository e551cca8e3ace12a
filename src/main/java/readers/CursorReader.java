/*
 * Groups a cursor's metadata rows by event id: the first row for an id creates its HashSet, and
 * every row adds one name/value entry to its id's set.
 */
package readers;

import android.database.Cursor;

import app.events.EventDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Reads event_metadata rows (event_id, name, value) into the map: event id -> set of entries. */
public final class CursorReader implements EventDatabase.QueryCallback {
    public final int kind;
    public final Map<Long, Set<EventDatabase.MetadataEntry>> target;

    public CursorReader(int kind, Map<Long, Set<EventDatabase.MetadataEntry>> target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object obj) {
        // Columns are read by position, so the query must select event id, name and value in that
        // order.
        Cursor cursor = (Cursor) obj;
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            Set<EventDatabase.MetadataEntry> entries = target.get(eventId);
            if (entries == null) {
                entries = new HashSet<>();
                target.put(eventId, entries);
            }
            entries.add(new EventDatabase.MetadataEntry(cursor.getString(1), cursor.getString(2)));
        }
        // The result is left in target; the return value is always null.
        return null;
    }
}
