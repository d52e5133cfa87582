/*
 * Persists gyroscope readings for each run in a SQLite table kept in its own database file, and
 * converts rows back into GyroscopeDataHolder objects. The base DbAdapter receives an insert
 * statement built from the table name and columns, and bindValues fills it from each
 * VehicleDataPoint. query selects one run's rows, fromCursor converts the current row and
 * deleteByRunId removes a run. The nested helper creates the table at version 2 and rebuilds it
 * empty on upgrade.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.VehicleDataPoint;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Bind positions follow columns: run_id 1, timestamp 2, then the X, Y and Z rotation columns at 3,
 * 4 and 5.
 */
public class GyroscopeDataDbAdapter extends DbAdapter<GyroscopeDataDbAdapter, VehicleDataPoint> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "rotationX_milliDps",
            "rotationY_milliDps",
            "rotationZ_milliDps"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(
            new String[]{"_id"}, columns);

    private final Context context;

    /**
     * Public methods
     */

    public GyroscopeDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("gyroscope_data", columns));
        this.context = context;
    }

    /**
     * Reads the cursor's current row by index in query's order: 0 _id, 1 timestamp, and 2 to 4 the
     * X, Y and Z rotations. The cursor must be on a row, not before the first one.
     */
    public static GyroscopeDataHolder fromCursor(Cursor cursor) {
        return new GyroscopeDataHolder(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
    }

    /**
     * The point's raw value, scale and offset are stored in the X, Y and Z rotation columns, in
     * that order. Reading those three columns gives back these three values.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, VehicleDataPoint dataPointSet) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, dataPointSet.getTimestamp());
        stmt.bindLong(3, dataPointSet.getRawValue());
        stmt.bindLong(4, dataPointSet.getScale());
        stmt.bindLong(5, dataPointSet.getOffset());
    }


    /**
     * Public method to query on Run ID
     */

    @Override
    public Cursor query(long runId) {
        // distinct is true, but _id is unique per row, so no rows merge. With no orderBy, the row
        // order is left to SQLite.
        Cursor c = database.query(
                true,
                "gyroscope_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "rotationX_milliDps",
                        "rotationY_milliDps",
                        "rotationZ_milliDps"
                },
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    /**
     * Deletes all rows for the given run id
     */
    public boolean deleteByRunId(long runId) {
        // Returns true only when at least one row had that run id.
        return database.delete("gyroscope_data", "run_id=" + runId, null) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new GyroscopeDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class GyroscopeDataOpenHelper extends SQLiteOpenHelper {

        GyroscopeDataOpenHelper(Context context) {
            super(context, "data_manager_gyroscope_data", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table gyroscope_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "rotationX_milliDps INTEGER not null, "
                    + "rotationY_milliDps INTEGER not null, "
                    + "rotationZ_milliDps INTEGER not null"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("GyroscopeDataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Stored gyroscope rows are discarded, and onCreate makes an empty table.
            db.execSQL("DROP TABLE IF EXISTS gyroscope_data");
            onCreate(db);
        }
    }

}
