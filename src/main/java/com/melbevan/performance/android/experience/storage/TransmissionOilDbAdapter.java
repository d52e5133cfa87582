/*
 * Stores and reads transmission oil samples in their own SQLite database, in one table whose rows
 * carry a run id. The constructor hands the base adapter an insert statement built from COLUMNS,
 * and bindValues fills that statement for each SampleRecord, so the two must list columns in the
 * same order. Reads and deletes use the inherited database handle, filtered by run id; the helper
 * from createOpenHelper defines the schema and discards all rows on a version change.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.SampleRecord;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Database access helper for transmission oil temperature data.
 */
public class TransmissionOilDbAdapter extends DbAdapter<TransmissionOilDbAdapter, SampleRecord> {
    // Columns for the "transmission_oil_data" table
    private final static String[] COLUMNS  = {
            "run_id",
            "timestamp",
            "temp_c"
    };
    private final static String[] PROJECTION = ArrayUtils.addAll(new String[]{"_id"}, COLUMNS);

    private final Context context;

    public TransmissionOilDbAdapter(Context context) {
       super(SensorHub.buildInsertQuery("transmission_oil_data", COLUMNS));

        this.context = context;
    }

    @Override
    protected void bindValues(final SQLiteStatement statement, final long id, final SampleRecord item) {
        // The statement is reused for each row, so earlier bindings are cleared first; indices are
        // 1-based and follow COLUMNS: run_id, timestamp, temp_c, the last taken from the record's
        // offset.
        statement.clearBindings();
        statement.bindLong(1, id);
        statement.bindLong(2, item.getTimestamp());
        statement.bindLong(3, item.getOffset());
    }

    /**
     * Return a Cursor over the transmission oil records of the given run
     *
     * @return Cursor over the run's transmission oil records
     */
    @Override
    public Cursor query(long runId) {

        // Returns distinct rows of _id, timestamp and temp_c for the run; run_id itself is not
        // returned. runId is a long, so the concatenated clause holds only a number.
        return database.query(true, "transmission_oil_data", new String[]{"_id", "timestamp", "temp_c"}, "run_id=" + runId,
                null, null, null, null, null);
    }

    /**
     * Delete the transmission oil records of the given run
     *
     * @param runId id of the run whose records are deleted
     * @return true if deleted, false otherwise
     */
    public boolean deleteByRunId(long runId) {
        // delete returns the affected row count, so true means at least one row was removed and an
        // unknown run yields false.
        return database.delete("transmission_oil_data", "run_id=" + runId, null)
                > 0;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "data_manager_transmission_oil_data", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("create table transmission_oil_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "temp_c INTEGER not null "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("TrnsmssnOlDtaDbAdptr", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping first is needed because onCreate's create table has no IF NOT EXISTS and
            // would fail against the existing table.
            db.execSQL("DROP TABLE IF EXISTS transmission_oil_data");
            onCreate(db);
        }
    }
}
