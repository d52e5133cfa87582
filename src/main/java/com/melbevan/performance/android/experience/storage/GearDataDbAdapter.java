package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.GearEnum;
import app.telemetry.GearReport;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stores gear changes per run in the gear_data table, which has its own database file.
 */
public class GearDataDbAdapter extends DbAdapter<GearDataDbAdapter, GearReport> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "gear_enum"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(new String[]{"_id"}, columns);


    private final Context context;

    /**
     * Public methods
     */

    public GearDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("gear_data", columns));
        this.context = context;
    }

    /**
     * Reads a row in query's column order: 0 = _id, 1 = timestamp, 2 = the stored gear number. If
     * forNumber gives null, assign leaves the gear at its GEAR_NEUTRAL default.
     */
    public static GearDataHolder fromCursor(Cursor cursor) {
        return new GearDataHolder(cursor.getLong(0), cursor.getLong(1), GearEnum.forNumber(cursor.getInt(2)));
    }

    /**
     * The gear is stored as its enum number. fromCursor turns it back with GearEnum.forNumber, so
     * the numbers must stay stable for stored rows to read back. A report with a null gear cannot
     * be bound here.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, GearReport g) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, g.getTimestamp());
        stmt.bindLong(3, g.getGear().getNumber());
    }


    /**
     * Public method to query based on Run ID
     */

    @Override
    public Cursor query(long runId) {
        // The column order is what fromCursor relies on. The numeric run id goes directly into the
        // where clause. An empty cursor means the run has no rows.
        Cursor c = database.query(
                true,
                "gear_data",
                new String[]{"_id", "timestamp", "gear_enum"},
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    /**
     * Deletes all rows for the given run id
     */
    public boolean deleteByRunId(long runId) {
        // Returns false when nothing matched the run id.
        return database.delete("gear_data", "run_id=" + runId, null) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new GearDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class GearDataOpenHelper extends SQLiteOpenHelper {

        GearDataOpenHelper(Context context) {
            // Schema version 4. Raising it wipes all stored gear data through onUpgrade.
            super(context, "data_manager_gear_data", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table gear_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "gear_enum INTEGER not null"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration: the table is dropped and recreated empty.
            Log.w("GearDataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS gear_data");
            onCreate(db);
        }
    }

}
