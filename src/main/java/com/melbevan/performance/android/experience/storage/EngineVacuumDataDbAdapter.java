/*
 * Persists engine vacuum readings for each run in a SQLite table kept in its own database file. An
 * insert statement built from the table name and columns goes to the base DbAdapter, and
 * bindValues fills it from each EngineVacuumData message. query returns one run's rows and
 * deleteByRunId deletes them. The nested helper creates the table and, in onUpgrade, drops and
 * rebuilds it.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.EngineVacuumData;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Bind positions follow columns: run_id 1, timestamp 2, pressure_mm_hg 3.
 */
public class EngineVacuumDataDbAdapter extends DbAdapter<EngineVacuumDataDbAdapter, EngineVacuumData> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "pressure_mm_hg"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(new String[]{"_id"}, columns);

    private final Context context;

    /**
     * Public methods
     */

    public EngineVacuumDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("engine_vacuum_data", columns));
        this.context = context;
    }

    /**
     * Binds the message's getPressureMmHg value into pressure_mm_hg.
     * EngineVacuumDataHolder.fromProto reads the same getter, so stored values and held values
     * agree.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, EngineVacuumData m) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, m.getTimestamp());
        stmt.bindLong(3, m.getPressureMmHg());
    }


    /**
     * Public method to query based on Run ID
     */

    @Override
    public Cursor query(long runId) {
        // Cursor index 0 is _id, 1 is timestamp and 2 is pressure_mm_hg. The list is written
        // inline, so it must be kept in step with onCreate's schema by hand. With no orderBy, the
        // row order is not fixed.
        Cursor c = database.query(
                true,
                "engine_vacuum_data",
                new String[]{"_id", "timestamp", "pressure_mm_hg"},
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    /**
     * Deletes all rows for the given run id
     */
    public boolean deleteByRunId(long runId) {
        // Returns false when no row carried that run id.
        return database.delete("engine_vacuum_data", "run_id=" + runId, null) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new EngineVacuumDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class EngineVacuumDataOpenHelper extends SQLiteOpenHelper {

        EngineVacuumDataOpenHelper(Context context) {
            super(context, "data_manager_engine_vacuum_data", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table engine_vacuum_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "pressure_mm_hg INTEGER not null "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("EngnVcumDtaDbAdptr", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // All vacuum rows are lost, and onCreate rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS engine_vacuum_data");
            onCreate(db);
        }
    }

}
