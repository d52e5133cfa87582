/*
 * Keeps accelerator-pedal samples per run in a separate SQLite database and reads them back. The
 * constructor hands the base DbAdapter an insert statement built from the three data columns, and
 * bindValues fills that statement's parameters in the same order. Rows come back through query by
 * run id, and fromCursor turns the current row into AccelPedalData. The helper creates the single
 * table, and any version change drops it.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.ExtendedRecord;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class AccelPedalDbAdapter extends DbAdapter<AccelPedalDbAdapter, ExtendedRecord> {

    /**
     * Order matters: bindValues binds run id, timestamp and pedal value to positions 1, 2 and 3 in
     * exactly this sequence; "_id" is left out because SQLite assigns it.
     */
    private static final String[] dataColumns = {"run_id", "timestamp", "accel_pedal"};
    private static final String[] allColumns = ArrayUtils.addAll(new String[]{"_id"}, dataColumns);
    /**
     * fromCursor reads by index, so this order fixes its mapping: 0 is "_id", 1 is timestamp, 2 is
     * the pedal value; run_id is not returned.
     */
    private static final String[] queryColumns = {"_id", "timestamp", "accel_pedal"};

    private final Context mContext;

    public AccelPedalDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("accel_pedal_data", dataColumns));
        mContext = context;
    }

    public static AccelPedalData fromCursor(Cursor cursor) {
        return new AccelPedalData(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2)
        );
    }

    @Override
    protected void bindValues(SQLiteStatement statement, long trackRunId, ExtendedRecord data) {
        // The statement may be reused across rows, so old bindings are cleared before the three
        // new ones are set.
        statement.clearBindings();

        statement.bindLong(1, trackRunId);
        statement.bindLong(2, data.getTimestamp());
        // The pedal value is taken from the record's count field.
        statement.bindLong(3, data.getCount());
    }

    @Override
    public Cursor query(long rowId) {
        // Returns every sample of one run, with no ORDER BY; DISTINCT cannot merge rows because
        // "_id" is in the projection.
        return database.query(true, "accel_pedal_data", queryColumns, "run_id=" + rowId, null, null, null, null, null);
    }

    public boolean deleteByRunId(long rowId) {
        // True when at least one sample row was removed, false when the run had none.
        return database.delete("accel_pedal_data", "run_id=" + rowId, null) > 0;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new AccelPedalHelper(mContext);
    }

    private static class AccelPedalHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data_manager_accel_pedal_data";
        private static final String DATABASE_CREATE =
                "create table accel_pedal_data (" +
                        "_id integer primary key autoincrement, " +
                        "run_id INTEGER not null, " +
                        "timestamp INTEGER not null, " +
                        "accel_pedal INTEGER not null " +
                ");";

        private static final int DATABASE_VERSION = 3;

        AccelPedalHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AccelPedalDataDbAdapter", "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", which will destroy all old data");
            // Every upgrade, from any old version, discards all stored samples before the table is
            // recreated.
            db.execSQL("DROP TABLE IF EXISTS accel_pedal_data");
            onCreate(db);
        }
    }
}
