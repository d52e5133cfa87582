/*
 * Persists steering-wheel angle samples per run in a dedicated SQLite file and reads them back as
 * SteeringWheelDataHolder objects. Incoming SignedReading values are tenths, and bindValues
 * divides them by 10 before storing them as REAL. fromCursor reads rows from query in PROJECTION
 * order. On a schema version change the helper discards the table and recreates it.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.SignedReading;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class SteeringWheelDataDbAdapter extends DbAdapter<SteeringWheelDataDbAdapter, SignedReading> {

    /**
     * Order of insert placeholders; bindValues indexes 1 to 3 follow it.
     */
    private static final String[] BASE_COLUMNS = {
            "run_id",
            "timestamp",
            "steeringWheelAngle"
    };
    private final Context context;

    public SteeringWheelDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("steering_wheel_data", BASE_COLUMNS));
        this.context = context;
    }

    private static final String[] ALL_COLUMNS = ArrayUtils.addAll(
            new String[]{"_id"},
            BASE_COLUMNS
    );
    /**
     * Order read by fromCursor: _id, then timestamp, then angle.
     */
    private static final String[] PROJECTION = {
            "_id",
            "timestamp",
            "steeringWheelAngle"
    };

    /**
     * A closed cursor gives null instead of a holder. Otherwise the cursor must already sit on a
     * row laid out like PROJECTION.
     */
    public static SteeringWheelDataHolder fromCursor(Cursor cursor) {
        if (cursor.isClosed()) {
            return null;
        }
        return new SteeringWheelDataHolder(cursor.getLong(0),
                cursor.getLong(1),
                cursor.getFloat(2));
    }

    @Override
    protected void bindValues(SQLiteStatement statement, long runId, SignedReading reading) {
        statement.clearBindings();
        statement.bindLong(1, runId);
        statement.bindLong(2, reading.getTimestamp());
        statement.bindDouble(3, reading.getValue() / 10.0);
    }

    @Override
    public Cursor query(long runId) {
        return database.query(
                true,
                "steering_wheel_data",
                PROJECTION,
                "run_id=" + runId,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * True when at least one row for the run was removed.
     */
    public boolean deleteByRunId(long runId) {
        return database.delete(
                "steering_wheel_data",
                "run_id=" + runId,
                null) > 0;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new SteeringWheelDataOpenHelper(context);
    }

    private static class SteeringWheelDataOpenHelper extends SQLiteOpenHelper {
        SteeringWheelDataOpenHelper(Context context) {
            // File "data_manager_steering_wheel_data" at schema version 2.
            super(context, "data_manager_steering_wheel_data", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table steering_wheel_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, steeringWheelAngle REAL );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(SteeringWheelDataDbAdapter.class.getSimpleName(), "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS steering_wheel_data");
            onCreate(db);
        }
    }


}
