/*
 * Persists steering-wheel torque samples per run in a dedicated SQLite file. A CountRecord2 is
 * split by bindValues into a timestamp, taken from its long value, and a torque, taken from its
 * int value. query returns rows in PROJECTION order for one run, deleteByRunId removes them, and
 * on a version change the helper discards the table and recreates it.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.CountRecord2;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class SteeringWheelTorqueDataDbAdapter extends DbAdapter<SteeringWheelTorqueDataDbAdapter, CountRecord2> {

    /**
     * Order of insert placeholders; bindValues indexes 1 to 3 follow it.
     */
    private static final String[] BASE_COLUMNS = {
            "run_id",
            "timestamp",
            "steeringWheelTorque_Nm"
    };
    private final Context context;

    public SteeringWheelTorqueDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("steering_wheel_torque_data", BASE_COLUMNS));
        this.context = context;
    }

    private static final String[] ALL_COLUMNS = ArrayUtils.addAll(
            new String[]{"_id"},
            BASE_COLUMNS
    );
    /**
     * Row layout returned by query: _id, then timestamp, then torque.
     */
    private static final String[] PROJECTION = {
            "_id",
            "timestamp",
            "steeringWheelTorque_Nm"
    };

    @Override
    protected void bindValues(SQLiteStatement statement, long runId, CountRecord2 model) {
        statement.clearBindings();
        statement.bindLong(1, runId);
        statement.bindLong(2, model.getLongValue());
        statement.bindLong(3, model.getIntValue());
    }

    @Override
    public Cursor query(long runId) {
        return database.query(
                true,
                "steering_wheel_torque_data",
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
                "steering_wheel_torque_data",
                "run_id=" + runId,
                null) > 0;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new SteeringWheelTorqueOpenHelper(context);
    }

    private static class SteeringWheelTorqueOpenHelper extends SQLiteOpenHelper {
        SteeringWheelTorqueOpenHelper(Context context) {
            // File "data_manager_steering_wheel_torque_data" at schema version 1. Every column is
            // declared not null.
            super(context, "data_manager_steering_wheel_torque_data", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table steering_wheel_torque_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, steeringWheelTorque_Nm INTEGER not null );");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("SteerngWhlTrqDtaDbAdptr", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS steering_wheel_torque_data");
            onCreate(db);
        }
    }


}
