/*
 * Records a dropped-event entry for each cursor row, reading an int from column 0 and a string
 * from column 1. The drop reason depends on the mode chosen at construction.
 */
package app.events;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public final class MessageStatusUpdater implements EventDatabase.QueryCallback {
    public final int mode;
    public final EventDatabase store;

    public MessageStatusUpdater(EventDatabase eventDatabase, int i) {
        this.mode = i;
        this.store = eventDatabase;
    }

    @Override
    public final Object apply(Object obj) {
        int i = this.mode;
        EventDatabase eventDatabase = this.store;
        // Mode 0 records MESSAGE_TOO_OLD; every other mode value records MAX_RETRIES_REACHED. Both
        // branches return null.
        switch (i) {
            case 0:
                Cursor cursor = (Cursor) obj;
                eventDatabase.getClass();
                while (cursor.moveToNext()) {
                    eventDatabase.recordDropped(cursor.getInt(0), LogEventDropped.Reason.MESSAGE_TOO_OLD, cursor.getString(1));
                }
                return null;
            default:
                Cursor cursor2 = (Cursor) obj;
                eventDatabase.getClass();
                while (cursor2.moveToNext()) {
                    eventDatabase.recordDropped(cursor2.getInt(0), LogEventDropped.Reason.MAX_RETRIES_REACHED, cursor2.getString(1));
                }
                return null;
        }
    }
}
