/*
 * Keeps engine boost pressure samples, keyed by run, in a separate SQLite database. The
 * constructor passes DbAdapter the insert SQL built from dataColumns, and DbAdapter.open() creates
 * the table through createOpenHelper and compiles that SQL once. bindValues then writes each
 * EngineBoostData's timestamp and pressure into the compiled statement. query returns a run's rows
 * as _id, timestamp and pressure_k_pa, and deleteByRunId clears them.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.EngineBoostData;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class EngineBoostDataDbAdapter extends DbAdapter<EngineBoostDataDbAdapter, EngineBoostData> {

    private static final String TABLE_NAME = "engine_boost_data";

    /**
     * bindValues binds positions 1 to 3 in this same order: run_id, timestamp, pressure_k_pa.
     */
    private static final String[] dataColumns = new String[]{
            "run_id",
            "timestamp",
            "pressure_k_pa",
    };

    private static final String[] allColumns = ArrayUtils.addAll(
            new String[]{"_id"},
            dataColumns);

    private final Context context;

    public EngineBoostDataDbAdapter(final Context context) {
        super(SensorHub.buildInsertQuery(TABLE_NAME, dataColumns));
        this.context = context;
    }

    @Override
    protected void bindValues(SQLiteStatement insertStatement, long runId, EngineBoostData data) {
        // Clearing first keeps no value from the previous sample bound to the reused statement.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, runId);
        insertStatement.bindLong(2, data.getTimestamp());
        // The pressure is stored as an integer column, matching pressure_k_pa INTEGER in
        // TABLE_CREATE.
        insertStatement.bindLong(3, data.getPressureKPa());
    }

    @Override
    public Cursor query(final long runId) {
        // Columns come back with _id at index 0, timestamp at 1 and pressure_k_pa at 2; runId is a
        // long, so the where clause is always a plain number.
        return database.query(true, TABLE_NAME,
                new String[]{"_id", "timestamp", "pressure_k_pa"},
                "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(final long runId) {
        // True when at least one row of the run was deleted, false when nothing matched.
        final int returnValue = database.delete(TABLE_NAME, "run_id=" + runId, null);
        return (returnValue > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new EngineBoostDataOpenHelper(context);
    }

    private static class EngineBoostDataOpenHelper extends SQLiteOpenHelper {

        public static final String TABLE_NAME = "engine_boost_data";
        private static final String TAG = "EngnBstDtaDbAdptr";
        /**
         * Each adapter keeps its own database file under this name.
         */
        private static final String DATABASE_NAME = "data_manager_engine_boost_data";
        private static final String TABLE_CREATE = "create table engine_boost_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, pressure_k_pa INTEGER not null );";
        private static final int DATABASE_VERSION = 1;

        EngineBoostDataOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only when the stored version is below DATABASE_VERSION; the table is dropped
            // and recreated empty, discarding every stored sample.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
