/*
 * Keeps brake-pedal samples, keyed by run, in a SQLite database of their own. The constructor
 * gives DbAdapter the insert SQL built from dataColumns. DbAdapter.open() then gets the helper
 * from createOpenHelper, which creates the table on first use, and compiles that SQL once. After
 * that, bindValues fills the statement for each Record2. query returns a run's rows in projection
 * order, and fromCursor turns the current row into a BrakePedalDataHolder, so projection and the
 * fromCursor indices must change together.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.Record2;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class BrakePedalDataDbAdapter extends DbAdapter<BrakePedalDataDbAdapter, Record2> {

    private static final String TABLE_NAME = "brake_pedal_data";

    /**
     * bindValues binds positions 1 to 3 in this same order: run_id, timestamp, brake_pedal.
     */
    private static final String[] dataColumns = new String[]{
            "run_id",
            "timestamp",
            "brake_pedal",
    };

    private static final String[] allColumns = ArrayUtils.addAll(
            new String[]{"_id"},
            dataColumns);

    /**
     * run_id is left out because every returned row already belongs to the requested run;
     * fromCursor reads index 0 as _id, 1 as timestamp and 2 as brake_pedal.
     */
    private static final String[] projection = {
            "_id",
            "timestamp",
            "brake_pedal",
    };
    private final Context context;

    public BrakePedalDataDbAdapter(final Context context) {
        super(SensorHub.buildInsertQuery(TABLE_NAME, dataColumns));
        this.context = context;
    }

    /**
     * Reads only the row the cursor points at, so the caller must position it first, for example
     * through queryFirst; an empty cursor gives null instead of a holder.
     */
    public static BrakePedalDataHolder fromCursor(final Cursor data) {

        if (data.getCount() == 0) {
            return null;
        }

        final BrakePedalDataHolder brakePedalDataHolder = new BrakePedalDataHolder(
                data.getLong(0),
                data.getLong(1),
                data.getInt(2)
        );

        return brakePedalDataHolder;
    }

    @Override
    protected void bindValues(SQLiteStatement insertStatement, long runId, Record2 data) {
        // Clearing first keeps no value from the previous sample bound to the reused statement.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, runId);
        insertStatement.bindLong(2, data.getTimestamp());
        insertStatement.bindLong(3, data.getValue());
    }

    @Override
    public Cursor query(final long runId) {
        // runId is a long, so the where clause is always a plain number such as run_id=42; no
        // ORDER BY is given, so row order is whatever SQLite returns.
        return database.query(true, TABLE_NAME,
                projection, "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(final long runId) {
        // True when at least one row of the run was deleted, false when the run had none.
        final int returnValue = database.delete(TABLE_NAME, "run_id=" + runId, null);
        return (returnValue > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new BrakePedalDataOpenHelper(context);
    }

    private static class BrakePedalDataOpenHelper extends SQLiteOpenHelper {

        public static final String TABLE_NAME = "brake_pedal_data";
        private static final String TAG = "BrakePedalDataDbAdapter";
        /**
         * Each adapter keeps its own database file under this name.
         */
        private static final String DATABASE_NAME = "data_manager_brake_pedal_data";
        private static final String TABLE_CREATE = "create table brake_pedal_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, brake_pedal INTEGER not null);";
        private static final int DATABASE_VERSION = 1;

        BrakePedalDataOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only when the stored version is below DATABASE_VERSION; the table is dropped
            // and recreated empty, so every stored sample is lost.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
