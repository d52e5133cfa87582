/*
 * Persists fuel samples for each run in a SQLite table kept in its own database file, and turns
 * rows back into FuelDataHolder objects. The insert statement built from the table name and
 * columns goes to the base DbAdapter, and bindValues fills it from each Sample. query selects one
 * run's rows and fromCursor converts the current row. The nested helper creates the table at
 * version 2 and drops it on upgrade.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.Sample;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class FuelDataDbAdapter extends DbAdapter<FuelDataDbAdapter, Sample> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "fuelLevelLow",
            "fuelPercentage",
            "range"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(
            new String[]{"_id"}, columns);

    private final Context context;

    /**
     * Public methods
     */

    public FuelDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("fuel_data", columns));
        this.context = context;
    }

    /**
     * Reads the row the cursor is on by index in query's column order: 0 _id, 1 timestamp, 2
     * fuelLevelLow, 3 fuelPercentage, 4 range. The cursor must already be moved onto a row. The id
     * is boxed to a non-null Long, so the holder always takes the row id.
     */
    public static FuelDataHolder fromCursor(Cursor cursor) {
        return new FuelDataHolder(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
    }

    /**
     * The primary, secondary and tertiary values go to fuelLevelLow, fuelPercentage and range.
     * FuelDataHolder.fromProto and toProto use the same mapping.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, Sample sample) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, sample.getTimestamp());
        stmt.bindLong(3, sample.getPrimaryValue());
        stmt.bindLong(4, sample.getSecondaryValue());
        stmt.bindLong(5, sample.getTertiaryValue());
    }


    /**
     * Public method to query on Run ID
     */

    @Override
    public Cursor query(long runId) {
        Cursor c = database.query(
                true,
                "fuel_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "fuelLevelLow",
                        "fuelPercentage",
                        "range"
                },
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    public boolean deleteByRunId(long runId) {
        // The run id is passed as a bound argument rather than concatenated into the clause. The
        // result is true only if at least one row was removed.
        return database.delete("fuel_data", "run_id=?", new String[]{String.valueOf(runId)}) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new FuelDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class FuelDataOpenHelper extends SQLiteOpenHelper {

        FuelDataOpenHelper(Context context) {
            super(context, "data_manager_fuel_data", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The three fuel columns allow NULL, unlike run_id and timestamp. fromCursor reads
            // them with getInt.
            db.execSQL("create table fuel_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "fuelLevelLow INTEGER, "
                    + "fuelPercentage INTEGER, "
                    + "range INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("FuelDataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // A database file stored below version 2 is wiped here, and no rows are migrated.
            db.execSQL("DROP TABLE IF EXISTS fuel_data");
            onCreate(db);
        }
    }

}
