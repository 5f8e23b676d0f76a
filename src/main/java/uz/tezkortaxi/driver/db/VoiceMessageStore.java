/*
 * Keeps voice message records in a single SQLite table and gives a fixed directory under the app's
 * files dir for their audio. One lazily created open helper is shared by all calls. insert and
 * getAll are synchronized on the class, so they do not run at the same time. A single static
 * listener slot lets one receiver hear about messages that callers report through notifyAdded. The
 * store never calls notifyAdded itself.
 */
package uz.tezkortaxi.driver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceMessageStore {

    private static final String DB_NAME    = "voice_messages.db";
    private static final int    DB_VERSION = 1;
    private static final String TABLE      = "voice_messages";

    private static final String COL_ID         = "id";
    private static final String COL_DIRECTION   = "direction";
    private static final String COL_FILE_PATH   = "file_path";
    private static final String COL_DURATION    = "duration_sec";
    private static final String COL_CREATED_AT  = "created_at";

    /**
     * Created on first use by getHelper and kept for the life of the process.
     */
    private static Helper helper;

    private static synchronized Helper getHelper(Context ctx) {
        if (helper == null) {
            // The application context is stored rather than the caller's, so the helper does not
            // keep an Activity alive.
            helper = new Helper(ctx.getApplicationContext());
        }
        return helper;
    }

    public static File getStorageDir(Context ctx) {
        // The directory is created, with any missing parents, the first time it is asked for.
        File dir = new File(ctx.getApplicationContext().getFilesDir(), "voice_messages");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    public static synchronized long insert(Context ctx, String direction,
                                            String filePath, int durationSec, long createdAtMs) {
        ContentValues cv = new ContentValues();
        cv.put(COL_DIRECTION,  direction);
        cv.put(COL_FILE_PATH,  filePath);
        cv.put(COL_DURATION,   durationSec);
        cv.put(COL_CREATED_AT, createdAtMs);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return getHelper(ctx).getWritableDatabase().insert(TABLE, null, cv);
    }

    public static synchronized List<VoiceMessage> getAll(Context ctx) {
        List<VoiceMessage> list = new ArrayList<>();
        // A null column list selects every column. Rows are sorted by created_at ascending, so the
        // oldest message comes first and the newest last.
        try (Cursor c = getHelper(ctx).getReadableDatabase().query(
                TABLE, null, null, null, null, null, COL_CREATED_AT + " ASC")) {
            while (c.moveToNext()) {
                // Columns are found by name. getColumnIndexOrThrow throws IllegalArgumentException
                // if a column is missing.
                list.add(new VoiceMessage(
                        c.getLong(c.getColumnIndexOrThrow(COL_ID)),
                        c.getString(c.getColumnIndexOrThrow(COL_DIRECTION)),
                        c.getString(c.getColumnIndexOrThrow(COL_FILE_PATH)),
                        c.getInt(c.getColumnIndexOrThrow(COL_DURATION)),
                        c.getLong(c.getColumnIndexOrThrow(COL_CREATED_AT))
                ));
            }
        }
        return list;
    }

    // ── Listener ──────────────────────────────────────────────────────────

    public interface Listener {
        void onMessageAdded(VoiceMessage msg);
    }

    /**
     * Holds at most one listener. Each setListener call replaces the previous one, and null clears
     * it.
     */
    private static Listener listener;

    public static void setListener(Listener l) { listener = l; }

    public static void notifyAdded(VoiceMessage msg) {
        // The callback runs at once on the calling thread, or not at all when no listener is set.
        if (listener != null) listener.onMessageAdded(msg);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids increasing and never reuses the id of a deleted row. Every
            // other column is NOT NULL.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_ID        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DIRECTION + " TEXT NOT NULL, "
                    + COL_FILE_PATH + " TEXT NOT NULL, "
                    + COL_DURATION  + " INTEGER NOT NULL, "
                    + COL_CREATED_AT + " INTEGER NOT NULL)");
        }
        /**
         * Nothing is migrated here. Raising DB_VERSION leaves an existing table as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int o, int n) {}
    }
}
