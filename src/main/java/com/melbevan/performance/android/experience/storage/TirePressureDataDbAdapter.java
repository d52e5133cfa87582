/*
 * Persists tire-pressure messages per run in a dedicated SQLite file, with one integer column for
 * the tell-tale and one for each of six wheel positions. bindValues writes a message's nine values
 * in BASE_COLUMNS order. query returns a run's rows in PROJECTION order, and fromCursor reads them
 * by those same positions into TirePressureData. On a version change the helper discards the table
 * and recreates it.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.TirePressureMessage;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class TirePressureDataDbAdapter extends DbAdapter<TirePressureDataDbAdapter, TirePressureMessage> {

    /**
     * Order of insert placeholders; bindValues indexes 1 to 9 follow it one for one.
     */
    private static final String[] BASE_COLUMNS = {
            "run_id",
            "timestamp",
            "pressureTellTale",
            "leftFront",
            "rightFront",
            "rightRear",
            "leftRear",
            "innerRightRear",
            "innerLeftRear"
    };
    private static final String[] ALL_COLUMNS = ArrayUtils.addAll(
            new String[]{"_id"},
            BASE_COLUMNS
    );
    /**
     * Same as BASE_COLUMNS, except that _id takes the place of run_id at index 0. fromCursor
     * depends on this order.
     */
    private static final String[] PROJECTION = {
            "_id",
            "timestamp",
            "pressureTellTale",
            "leftFront",
            "rightFront",
            "rightRear",
            "leftRear",
            "innerRightRear",
            "innerLeftRear"
    };
    private final Context context;

    public TirePressureDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("tire_pressure_data", BASE_COLUMNS));
        this.context = context;
    }

    /**
     * The cursor must already sit on a row from query. Its nine values are passed by position:
     * _id, timestamp, tell-tale, then the six wheel positions in PROJECTION order.
     */
    public static TirePressureData fromCursor(Cursor cursor) {
        return new TirePressureData(cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2),
                cursor.getInt(3),
                cursor.getInt(4),
                cursor.getInt(5),
                cursor.getInt(6),
                cursor.getInt(7),
                cursor.getInt(8));
    }

    @Override
    protected void bindValues(SQLiteStatement statement, long runId, TirePressureMessage model) {
        statement.clearBindings();
        statement.bindLong(1, runId);
        statement.bindLong(2, model.getTimestamp());
        statement.bindLong(3, model.getPressureTellTale());
        statement.bindLong(4, model.getLeftFront());
        statement.bindLong(5, model.getRightFront());
        statement.bindLong(6, model.getRightRear());
        statement.bindLong(7, model.getLeftRear());
        statement.bindLong(8, model.getInnerRightRear());
        statement.bindLong(9, model.getInnerLeftRear());
    }

    @Override
    public Cursor query(long runId) {
        return database.query(
                true,
                "tire_pressure_data",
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
                "tire_pressure_data",
                "run_id=" + runId,
                null) > 0;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new TirePressureOpenHelper(context);
    }

    private static class TirePressureOpenHelper extends SQLiteOpenHelper {
        TirePressureOpenHelper(Context context) {
            // File "data_manager_tire_pressure_data" at schema version 2.
            super(context, "data_manager_tire_pressure_data", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table tire_pressure_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, pressureTellTale INTEGER not null, leftFront INTEGER not null, rightFront INTEGER not null, rightRear INTEGER not null, leftRear INTEGER not null, innerRightRear INTERGER not null, innerLeftRear INTEGER not null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("TrePrssrDtaDbAdptr", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS tire_pressure_data");
            onCreate(db);
        }
    }


}
