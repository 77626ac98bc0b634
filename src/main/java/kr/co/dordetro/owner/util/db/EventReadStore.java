/*
 * Records which event ids have been seen in a local SQLite table, so callers can check for an id
 * and mark it. open must run before hasEvent or addEvent, since it creates both the helper and the
 * database handle, and close releases the helper. DatabaseHelper creates EVENT_TABLE on first use
 * and drops and recreates it on a version change, losing all stored ids.
 */
package kr.co.dordetro.owner.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventReadStore {

    private Context context;
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public EventReadStore(Context context) {
        this.context = context;
    }

    /**
     * Throws if open was never called, because the helper is only created there.
     */
    public void close() {
        this.helper.close();
    }

    public DatabaseHelper open() {
        try {
            // Closing the previous helper first means calling open again replaces the connection
            // rather than leaving the old one open.
            if (this.helper != null) {
                this.helper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.helper = new DatabaseHelper(this.context);
        if (this.helper != null) {
            try {
                this.db = this.helper.getWritableDatabase();
            } catch (Exception e) {
                // Fall back to a read-only database when it can't be opened for writing
                this.db = this.helper.getReadableDatabase();
            }
        }
        return this.helper;
    }

    public boolean hasEvent(String eventId) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"event_id"};
            String selection = "event_id = ?";
            String[] selectionArgs = new String[]{eventId};
            // Any failure in the query is caught and logged below, so hasEvent then reports false,
            // the same as for an unknown id.
            cursor = this.db.query("EVENT_TABLE", columns, selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                exists = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return exists;
    }

    public void addEvent(String eventId) {
        // Check and insert are two separate statements; the table has no unique constraint, so
        // this check is the only thing keeping ids from repeating.
        if (!hasEvent(eventId)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("event_id", eventId);
            this.db.insert("EVENT_TABLE", null, contentValues);
        }
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Raising the version number from 1 makes onUpgrade run on existing installs.
            super(context, "DordetroOwners", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.beginTransaction();
            try {
                database.execSQL("create table EVENT_TABLE(no INTEGER PRIMARY KEY AUTOINCREMENT, event_id VARCHAR(255));");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Without setTransactionSuccessful, for example when the create statement fails,
                // ending the transaction rolls it back.
                database.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            database.execSQL("DROP TABLE IF EXISTS EVENT_TABLE");
            onCreate(database);
        }
    }
}
