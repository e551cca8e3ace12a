/*
 * Supplies the writable SQLite database, which EventDatabase.getDb requests on every call.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

/** Opens the event database. */
public interface DatabaseHelper {
    SQLiteDatabase getWritableDatabase();
}
