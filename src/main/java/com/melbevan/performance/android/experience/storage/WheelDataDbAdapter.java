/*
 * Keeps per-wheel samples, keyed by run, in a separate SQLite database. Each row holds four
 * rotation counts and four direction values. The constructor passes DbAdapter the insert SQL built
 * from dataColumns, and DbAdapter.open() creates the table and compiles that SQL. bindValues then
 * fills the statement from each WheelData. query returns a run's rows in projection order, and
 * fromCursor maps the current row into a WheelDataHolder by column index. The column order must
 * therefore match across dataColumns, projection, TABLE_CREATE, bindValues, fromCursor and the
 * WheelDataHolder constructor.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.WheelData;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class WheelDataDbAdapter extends DbAdapter<WheelDataDbAdapter, WheelData> {

    private static final String TABLE_NAME = "wheel_data";

    /**
     * Bind positions follow this list: 1 is run_id, 2 timestamp, 3 to 6 the rotation counts Fr,
     * Fl, Rr, Rl, and 7 to 10 the direction values in the different order Rr, Fl, Fr, Rl.
     */
    private static final String[] dataColumns = new String[]{
            "run_id",
            "timestamp",
            "whlRotatCntFr",
            "whlRotatCntFl",
            "whlRotatCntRr",
            "whlRotatCntRl",
            "whlDirActlRr",
            "whlDirActlFl",
            "whlDirActlFr",
            "whlDirActlRl",
    };

    private static final String[] allColumns = ArrayUtils.addAll(
            new String[]{"_id"},
            dataColumns);

    /**
     * Same as the data columns with _id in place of run_id: index 0 is _id, 1 timestamp, 2 to 5
     * the counts and 6 to 9 the directions, which are the indices fromCursor reads.
     */
    protected static final String[] projection = {
            "_id",
            "timestamp",
            "whlRotatCntFr",
            "whlRotatCntFl",
            "whlRotatCntRr",
            "whlRotatCntRl",
            "whlDirActlRr",
            "whlDirActlFl",
            "whlDirActlFr",
            "whlDirActlRl",
    };
    private final Context context;

    public WheelDataDbAdapter(final Context context) {
        super(SensorHub.buildInsertQuery(TABLE_NAME, dataColumns));
        this.context = context;
    }

    /**
     * Reads only the row the cursor points at, so the caller positions it first, for example
     * through queryFirst. Indices are passed straight into the WheelDataHolder constructor, whose
     * parameter order matches projection; for example index 6, whlDirActlRr, lands in the
     * constructor's seventh parameter, also whlDirActlRr.
     */
    public static WheelDataHolder fromCursor(final Cursor data) {
        WheelDataHolder wheelDataHolder = new WheelDataHolder(
                data.getLong(0),
                data.getLong(1),
                data.getInt(2),
                data.getInt(3),
                data.getInt(4),
                data.getInt(5),
                data.getInt(6),
                data.getInt(7),
                data.getInt(8),
                data.getInt(9)
        );

        return wheelDataHolder;
    }

    @Override
    protected void bindValues(SQLiteStatement insertStatement, long runId, WheelData data) {
        // Clearing first keeps no value from the previous sample bound to the reused statement.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, runId);
        insertStatement.bindLong(2, data.getTimestamp());
        insertStatement.bindLong(3, data.getWhlRotatCntFr());
        insertStatement.bindLong(4, data.getWhlRotatCntFl());
        insertStatement.bindLong(5, data.getWhlRotatCntRr());
        insertStatement.bindLong(6, data.getWhlRotatCntRl());
        insertStatement.bindLong(7, data.getWhlDirActlRr());
        insertStatement.bindLong(8, data.getWhlDirActlFl());
        insertStatement.bindLong(9, data.getWhlDirActlFr());
        insertStatement.bindLong(10, data.getWhlDirActlRl());
    }

    @Override
    public Cursor query(final long runId) {
        // runId is a long, so the where clause is always a plain number; no ORDER BY is given.
        return database.query(true, TABLE_NAME,
                projection, "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(final long runId) {
        // True when at least one row of the run was deleted, false when nothing matched.
        final int returnValue = database.delete(TABLE_NAME, "run_id=" + runId, null);
        return (returnValue > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new WheelDataOpenHelper(context);
    }

    private static class WheelDataOpenHelper extends SQLiteOpenHelper {

        public static final String TABLE_NAME = "wheel_data";
        private static final String TAG = "WheelDataDbAdapter";
        /**
         * Each adapter keeps its own database file under this name.
         */
        private static final String DATABASE_NAME = "data_manager_wheel_data";
        private static final String TABLE_CREATE = "create table wheel_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, whlRotatCntFr INTEGER not null, whlRotatCntFl INTEGER not null, whlRotatCntRr INTEGER not null, whlRotatCntRl INTEGER not null, whlDirActlRr INTEGER not null, whlDirActlFl INTERGER not null, whlDirActlFr INTEGER not null, whlDirActlRl INTEGER not null );";
        /**
         * At 2, a database stored at version 1 goes through onUpgrade the first time open() runs,
         * and is dropped and recreated.
         */
        private static final int DATABASE_VERSION = 2;

        WheelDataOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table discards every stored wheel sample, whatever the
            // old version was.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
