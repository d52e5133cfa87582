package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This database holds the accelerometer calibration data (Time Series Data format) for tracking
 * the accelerometer's compensation values over time
 *
 */
public class AccelCalibDataDbAdapter {
    /**
     * Pattern used to parse the TEXT timestamp column in fromCursor.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public AccelCalibDataDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reads columns by position, so the cursor must use queryLatest's projection order: _id,
     * timestamp, x, y, z offsets, measurement count, length. A timestamp that fails to parse is
     * logged and becomes the epoch.
     */
    public static AccelCalibrationData fromCursor(Cursor cursor) {
        Date calibrationTime = new Date(0);
        try {
            calibrationTime = DATE_FORMAT.parse(cursor.getString(1));
        } catch (Exception pe) {
            Log.e("AccelCalibDataDbAdapter", "failed to parse date: " + cursor.getString(1));
        }

        return new AccelCalibrationData(
                cursor.getLong(0),
                calibrationTime,
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getInt(6));
    }

    /**
     * Close the accelerometer database
     */
    public void close() {
        // open() must have been called first, or dbHelper is null.
        dbHelper.close();
    }

    /**
     * End the current transaction.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    /**
     * @return the latest accelerometer calibration data
     */
    public Cursor queryLatest() {
        // Ordered by timestamp DESC with a limit of 1. Because the column is TEXT, the order is by
        // string value. On an empty table the cursor has no row, so fromCursor cannot read from
        // it.
        Cursor cursor = database.query("accelerometer_calibration_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "xMilliGOffset",
                        "yMilliGOffset",
                        "zMilliGOffset",
                        "numMeasurementsInCalibration",
                        "lengthInMilliseconds"
                },
                null, null, null, null,
                "timestamp DESC", "1");
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * @return true if the database is currently in a transaction; otherwise false.
     */
    public boolean inTransaction() {
        return database.inTransaction();
    }

    /**
     * Open the accelerometer calibration database. If it cannot be
     * opened, try to create a new instance of the database. If it cannot be
     * created, throw an exception to signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened nor created
     */
    public AccelCalibDataDbAdapter open() {
        // Each call creates a new helper. getWritableDatabase creates the table on first use or
        // upgrades it.
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Sets a transaction as successful. Do not do any more database work between
     * calling this and calling endTransaction. Do as little non-database work as
     * possible in that situation too. If any errors are encountered between this
     * and endTransaction the transaction will still be committed.
     */
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Raising this version runs onUpgrade, which drops all calibration rows.
            super(context, "data_manager_accelerometer_calibration_data", null,
                    3);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("create table accelerometer_calibration_data ("
                    + "_id integer primary key autoincrement, "
                    + "timestamp TEXT not null default CURRENT_TIMESTAMP, "
                    + "xMilliGOffset INTEGER, "
                    + "yMilliGOffset INTEGER, "
                    + "zMilliGOffset INTEGER, "
                    + "numMeasurementsInCalibration INTEGER default 0, "
                    + "lengthInMilliseconds INTEGER default 0"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AccelCalibDataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS accelerometer_calibration_data");
            onCreate(db);
        }
    }
}
