/*
 * Keeps coolant temperature samples, keyed by run, in a separate SQLite database. The constructor
 * passes DbAdapter the insert SQL built from dataColumns, and DbAdapter.open() creates the table
 * through createOpenHelper and compiles that SQL. bindValues then fills the compiled statement for
 * each Reading. query returns a run's rows as _id, timestamp and temp_c, and deleteByRunId removes
 * them.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.Reading;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class CoolantTempDataDbAdapter extends DbAdapter<CoolantTempDataDbAdapter, Reading> {

    private static final String TABLE_NAME = "coolant_temp_data";

    /**
     * bindValues binds positions 1 to 3 in this order, so adding or moving a column here means
     * changing bindValues as well.
     */
    private static final String[] dataColumns = new String[]{
            "run_id",
            "timestamp",
            "temp_c",
    };

    private static final String[] allColumns = ArrayUtils.addAll(
            new String[]{"_id"},
            dataColumns);

    private final Context context;

    public CoolantTempDataDbAdapter(final Context context) {
        super(SensorHub.buildInsertQuery(TABLE_NAME, dataColumns));
        this.context = context;
    }

    @Override
    protected void bindValues(SQLiteStatement insertStatement, long runId, Reading data) {
        // Clearing first keeps no value from the previous reading bound to the reused statement.
        insertStatement.clearBindings();
        insertStatement.bindLong(1, runId);
        insertStatement.bindLong(2, data.getTimestamp());
        insertStatement.bindLong(3, data.getValue());
    }

    @Override
    public Cursor query(final long runId) {
        // Rows come back with _id at index 0, timestamp at 1 and temp_c at 2; the where clause is
        // a plain number built from the long runId.
        return database.query(true, TABLE_NAME,
                new String[]{"_id", "timestamp", "temp_c"}, "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(final long runId) {
        // True when at least one row of the run was deleted, false when nothing matched.
        final int returnValue = database.delete(TABLE_NAME, "run_id=" + runId, null);
        return (returnValue > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new CoolantTempDataOpenHelper(context);
    }

    private static class CoolantTempDataOpenHelper extends SQLiteOpenHelper {

        public static final String TABLE_NAME = "coolant_temp_data";
        private static final String TAG = "CoolntTmpDtaDbAdptr";
        /**
         * Each adapter keeps its own database file under this name.
         */
        private static final String DATABASE_NAME = "data_manager_coolant_temp_data";
        private static final String TABLE_CREATE = "create table coolant_temp_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, temp_c INTEGER not null );";
        private static final int DATABASE_VERSION = 1;

        CoolantTempDataOpenHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs only when the stored version is below DATABASE_VERSION; dropping and recreating
            // the table discards every stored reading.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
