/*
 * Reads transport contexts and events from SQLite through a DatabaseHelper and tallies
 * dropped-event counts in memory. getContextId maps a context to its row id by backend name and
 * priority ordinal. loadEvents uses that id to fetch event ids and wraps each one in an EventEntry
 * with empty data. withCursor and QueryCallback let callers run work against a cursor that is
 * closed afterwards. Every cursor opened here is closed in a finally block, whether the work
 * returns or throws.
 */
package app.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import transport.ContextInfo;
import transport.EventData;

/**
 * Event store on SQLite. Tables read: transport_contexts (_id, backend_name, priority = ordinal),
 * events (_id, context_id) and event_metadata (event_id, name, value).
 */
public final class EventDatabase {
    public final QueryLimits queryLimits;
    public final DatabaseHelper helper;
    /** Dropped-event counts recorded so far, per log source and reason. */
    public final Map<String, Map<LogEventDropped.Reason, Long>> droppedEvents = new HashMap<>();

    public EventDatabase(Clock wallClock, Clock uptimeClock, QueryLimits queryLimits, DatabaseHelper helper, Provider<String> packageName) {
        this.queryLimits = queryLimits;
        this.helper = helper;
    }

    public SQLiteDatabase getDb() {
        // Asks the helper every time, because no database is cached here.
        return helper.getWritableDatabase();
    }

    /** Row id of the context in transport_contexts, or null when it is not stored. */
    public static Long getContextId(SQLiteDatabase db, ContextInfo context) {
        Cursor cursor = db.rawQuery("SELECT _id FROM transport_contexts WHERE backend_name = ? AND priority = ?",
                new String[]{context.backendName, String.valueOf(context.getPriority().ordinal())});
        try {
            // When several rows match, the first row returned is used.
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Up to limit events of the context, without metadata. */
    public ArrayList<EventRecord> loadEvents(SQLiteDatabase db, ContextInfo context, int limit) {
        ArrayList<EventRecord> events = new ArrayList<>();
        Long contextId = getContextId(db, context);
        // An unknown context yields an empty list without querying events.
        if (contextId == null) {
            return events;
        }
        // limit is passed as the text of the LIMIT clause. No ordering is requested, so SQLite
        // decides which rows fill it.
        Cursor cursor = db.query("events", new String[]{"_id"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null, String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // Each entry gets a new, empty metadata map, because event_metadata is not read
                // here.
                events.add(new EventEntry(cursor.getLong(0), context, new EventData(new HashMap<>())));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** Hands the cursor to the callback and closes it afterwards. */
    public static Object withCursor(Cursor cursor, QueryCallback callback) {
        try {
            // The callback's result is returned after close runs, and an exception from apply
            // still closes the cursor.
            return callback.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public void recordDropped(long count, LogEventDropped.Reason reason, String logSource) {
        // Creates the EnumMap for a source on first use and adds count to any earlier total, so
        // recording 3 and then 2 for the same source and reason stores 5.
        droppedEvents.computeIfAbsent(logSource, source -> new EnumMap<>(LogEventDropped.Reason.class)).merge(reason, count, Long::sum);
    }

    /** Work done with a database or a cursor. */
    public interface QueryCallback {
        Object apply(Object obj);
    }

    /** One metadata row of an event. */
    public static final class MetadataEntry {
        public final String name;
        public final String value;

        public MetadataEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
