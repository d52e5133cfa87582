package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melbevan.performance.android.experience.util.ProtoStreamReader;

/**
 * <p>
 * A SQLite backend that stores the data for the laps. A lap may be stored without a reference
 * to a track.
 * </p>
 */
public class LapDataDbAdapter implements ProtoStreamReader.TypeMarker<LapData> {

    private static final String KEY_ROWID = "_id";
    private static final String KEY_RUN_ID = "run_id";
    private static final String KEY_LAP_ID = "lap_id";
    private static final String KEY_START_TIME_MICROS = "start_time_micros";
    private static final String KEY_DURATION_MICROS = "duration_micros";
    private static final String KEY_TRACK_ID = "track_id";

    private static final String DATABASE_LAP_DATA_TABLE = "lap_data";
    /**
     * fromCursor reads by position in this order: 0 row id, 1 run id, 2 track id, 3 lap id, 4
     * start time, 5 duration.
     */
    private static final String[] columns = { KEY_ROWID, KEY_RUN_ID, KEY_TRACK_ID, KEY_LAP_ID, KEY_START_TIME_MICROS, KEY_DURATION_MICROS };

    private static final String DATABASE_NAME = "data_manager_lap_data";
    /**
     * Raising the version runs onUpgrade, which drops the table and loses every stored lap.
     */
    private static final int DATABASE_VERSION = 3;

    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Reused by upsertLap and insertLap; both are synchronized so two writers never fill it at the
     * same time.
     */
    private ContentValues values = new ContentValues();

    public LapDataDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before any query or write; close releases the helper.
     */
    public LapDataDbAdapter open() {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Delete all laps for the specified runId.
     *
     * @param runId id of the run containing the lap
     * @return boolean indicating whether the Deletion was successful or not
     */
    public boolean deleteByRun(long runId) {
        // True only when at least one row was removed.
        return db.delete(DATABASE_LAP_DATA_TABLE, KEY_RUN_ID + "=" + runId, null) > 0;
    }

    /**
     * Delete all laps for the specified run id/track id combination.
     *
     * @param runId id of the run containing the laps
     * @param trackId id of the track the laps belong to
     * @return the number of deleted rows
     */
    public int deleteByRunAndTrack(long runId, long trackId) {
        return db.delete(DATABASE_LAP_DATA_TABLE, KEY_RUN_ID + " = ? AND " + KEY_TRACK_ID + " = ?", new String[] { String.valueOf(runId), String.valueOf(trackId) });
    }

    /**
     * Get all laps for the specified runId.
     *
     * @param runId run id of the lap.
     * @return Cursor with a set of all the laps stored for the specified runId, moved to the first row.
     */
    public Cursor queryByRun(long runId) {
        // Distinct rows. On an empty result moveToFirst returns false and the cursor is left
        // unpositioned; the caller closes the cursor.
        Cursor cursor = db.query(true, DATABASE_LAP_DATA_TABLE, columns, KEY_RUN_ID + "=" + runId, null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor queryByRunAndTrack(long runId, long trackId) {
        // Rows are ordered by lap id ascending; the caller closes the cursor.
        Cursor cursor = db.query(DATABASE_LAP_DATA_TABLE, columns, KEY_RUN_ID + " = ? AND " + KEY_TRACK_ID + " = ?", new String[] { String.valueOf(runId), String.valueOf(trackId) }, null, null,
            KEY_LAP_ID + " ASC", null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Get the number of laps for a run id/track id combination.
     *
     * @param runId run id of the lap.
     * @param trackId track id of the lap.
     * @return The number of laps stored, 0 if empty
     */
    public int countByRunAndTrack(long runId, long trackId) {
        Cursor cursor = queryByRunAndTrack(runId, trackId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Create a new entry using the specified parameters. If the entry for the
     * (runId, trackId, lapId) combination already exists, then it will be updated instead.
     *
     * @param runId id of the run that contains the lap
     * @param trackId id of the track the lap belongs to
     * @param lapId id of the lap within the run
     * @param startTimeMicros the time (microseconds since boot) that the lap starts at.
     * @param durationMicros the duration of the lap, in microseconds.
     * @return rowId of the inserted entry (-1 if failed), or the number of updated rows
     */
    public synchronized long upsertLap(long runId, long trackId, int lapId, long startTimeMicros, long durationMicros) {
        String[] selectionArgs = new String[] { String.valueOf(runId), String.valueOf(trackId), String.valueOf(lapId) };
        // This lookup on the (run, track, lap) triple is used only for its row count.
        Cursor cursor = db.query(DATABASE_LAP_DATA_TABLE, columns, KEY_RUN_ID + " = ? AND " + KEY_TRACK_ID + " = ? AND " + KEY_LAP_ID + " = ?", selectionArgs, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        values.clear();
        values.put(KEY_RUN_ID, runId);
        values.put(KEY_TRACK_ID, trackId);
        values.put(KEY_LAP_ID, lapId);
        values.put(KEY_START_TIME_MICROS, startTimeMicros);
        values.put(KEY_DURATION_MICROS, durationMicros);

        // If several rows match the triple, the update changes all of them and returns that count.
        // Only the insert path returns a row id.
        if (count <= 0) {
            return db.insert(DATABASE_LAP_DATA_TABLE, null, values);
        } else {
            return db.update(DATABASE_LAP_DATA_TABLE, values, KEY_RUN_ID + " = ? AND " + KEY_TRACK_ID + " = ? AND " + KEY_LAP_ID + " = ?", selectionArgs);
        }
    }

    /**
     * Insert a new lap entry. The track id is left empty when it is null.
     *
     * @param runId id of the run that contains the lap
     * @param trackId id of the track the lap belongs to, or null
     * @param lapId id of the lap within the run
     * @param startTimeMicros the time (microseconds since boot) that the lap starts at.
     * @param durationMicros the duration of the lap, in microseconds.
     * @return rowId or -1 if failed
     */
    public synchronized long insertLap(long runId, Long trackId, int lapId, long startTimeMicros, long durationMicros) {
        values.clear();
        values.put(KEY_RUN_ID, runId);
        // A null trackId leaves the column out, so it is stored as NULL. Such laps never match the
        // "track_id = ?" queries.
        if (trackId != null) {
            values.put(KEY_TRACK_ID, trackId);
        }
        values.put(KEY_LAP_ID, lapId);
        values.put(KEY_START_TIME_MICROS, startTimeMicros);
        values.put(KEY_DURATION_MICROS, durationMicros);
        return db.insert(DATABASE_LAP_DATA_TABLE, null, values);
    }

    public long averageDurationByRun(long runId) {
        // An aggregate query returns one row even when no lap matches; its average is then NULL. A
        // fractional average is read as a long, so 1000 and 1001 give 1000.
        Cursor cursor = db.query(DATABASE_LAP_DATA_TABLE, new String[] { "AVG(" + KEY_DURATION_MICROS + ")"}, KEY_RUN_ID + " = ?", new String[] { String.valueOf(runId) }, null, null, null, "1");
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return -1;
    }

    public LapData fastestLapForTrack(long trackId) {
        // The shortest duration wins; ties come back in no defined order.
        Cursor cursor = db.query(DATABASE_LAP_DATA_TABLE, columns, KEY_TRACK_ID + " = ?", new String[] { String.valueOf(trackId) }, null, null, KEY_DURATION_MICROS + " ASC", "1");
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public LapData fastestLapForRun(long runId) {
        Cursor cursor = db.query(DATABASE_LAP_DATA_TABLE, columns, KEY_RUN_ID + " = ?", new String[] { String.valueOf(runId) }, null, null, KEY_DURATION_MICROS + " ASC", "1");
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Map a cursor to a new LapData object. All fields must be properly defined.
     *
     * @param cursor cursor with row data
     */
    public static LapData fromCursor(Cursor cursor) {
        // Only valid for cursors built with the columns array, in its order.
        return new LapData(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5));
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // track_id is the only nullable column, so laps can be stored without a track.
            String createSql = "create table " + DATABASE_LAP_DATA_TABLE + " (" + KEY_ROWID + " integer primary key autoincrement, " + KEY_RUN_ID + " INTEGER not null, " + KEY_TRACK_ID + " INTEGER, " + KEY_LAP_ID + " INTEGER not null,"
                + KEY_START_TIME_MICROS + " INTEGER not null," + KEY_DURATION_MICROS + " INTEGER not null);";
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("LapDataDbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LAP_DATA_TABLE);
            onCreate(db);
        }
    }
}
