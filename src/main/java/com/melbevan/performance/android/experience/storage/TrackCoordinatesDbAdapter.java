/*
 * Keeps track coordinate rows in a separate SQLite database, keyed by a track id. open() must be
 * called before any other instance method, because it is the only place the helper and database
 * are assigned; close() releases the helper. Rows are written one at a time by insertCoordinate or
 * batched in one transaction by insertAll. Queries return cursors whose rows fromCursor turns into
 * TrackCoordinateData.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

public class TrackCoordinatesDbAdapter {
    private final Context context;

    private TrackCoordinatesHelper dbHelper;
    /**
     * Null until open() runs; open() replaces both fields on each call.
     */
    private SQLiteDatabase database;

    public TrackCoordinatesDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads the current row by index, in the column order that queryByTrackId requests: _id,
     * timestamp, latitude, longitude, altitude.
     */
    public static TrackCoordinateData fromCursor(Cursor cursor) {
        return new TrackCoordinateData(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getInt(4)
        );
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. A null altitude leaves the
     * nullable altitude_e2 column NULL.
     */
    public long insertCoordinate(long trackRunId, long timestamp, int latitude_e7, int longitude_e7, Integer altitude_e2) {
        ContentValues values = new ContentValues();

        //required values
        values.put("track_id", trackRunId);
        values.put("timestamp", timestamp);
        values.put("latitude_e7", latitude_e7);
        values.put("longitude_e7", longitude_e7);

        //optional values
        if (altitude_e2 != null) values.put("altitude_e2", altitude_e2);

        return database.insert("track_coordinates_data", null, values);
    }

    /**
     * The caller must pair this with setTransactionSuccessful and endTransaction; without the
     * success mark, endTransaction rolls back.
     */
    public void beginTransaction() {
        database.beginTransactionNonExclusive();
    }

    /**
     * The cursor is moved to its first row. For a track with no rows it stays before the first
     * row, so callers must check getCount before reading.
     */
    public Cursor queryFirstForTrack(long trackId) {
        Cursor cursor = queryByTrackId(trackId);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Inserts every coordinate in one transaction and returns their row ids in input order. Any
     * exception is logged and swallowed; the transaction is then not marked successful, so
     * endTransaction rolls back every insert of the batch. Entries the loop never reached keep
     * their prefilled -1. An insert that fails without throwing also yields -1, while the rest
     * still commit.
     */
    public long[] insertAll(long trackId, TrackCoordinateData[] trackCoordinates) {
        long sessionIds[] = new long[trackCoordinates.length];
        Arrays.fill(sessionIds, -1);

        database.beginTransactionNonExclusive();
        try {
            for (int row = 0; row < trackCoordinates.length; row++) {
                sessionIds[row] = insertCoordinate(trackId,
                        trackCoordinates[row].getTimestamp(),
                        trackCoordinates[row].getLatitudeE7(),
                        trackCoordinates[row].getLongitudeE7(),
                        trackCoordinates[row].getAltitudeE2());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("TrackCoordDataDbAdapter", "Batch create FAILED!", e);
        } finally {
            database.endTransaction();
        }

        return sessionIds;
    }

    public Cursor queryByTrackId(long rowId) {
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them; callers
        // that take the first and last rows depend on that order.
        Cursor cursor = database.query(true, "track_coordinates_data", new String[]{"_id", "timestamp", "latitude_e7", "longitude_e7", "altitude_e2"}, "track_id=" + rowId, null, null, null, null, null);
        return cursor;
    }

    public void close() {
        dbHelper.close();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public TrackCoordinatesDbAdapter open() {
        dbHelper = new TrackCoordinatesHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    private static class TrackCoordinatesHelper extends SQLiteOpenHelper {

        /**
         * Any version change runs onUpgrade, which drops every stored coordinate.
         */
        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "data_manager_track_coordinates_data";
        private static final String DATABASE_CREATE =
                "create table track_coordinates_data (" +
                        "_id integer primary key autoincrement, " +
                        "track_id INTEGER not null, " +
                        "timestamp INTEGER not null, " +
                        "latitude_e7 INTEGER not null, " +
                        "longitude_e7 INTEGER not null, " +
                        "altitude_e2 INTEGER" +
                ");";

        TrackCoordinatesHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("TrackCoordDataDbAdapter", "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS track_coordinates_data");
            onCreate(db);
        }

    }
}
