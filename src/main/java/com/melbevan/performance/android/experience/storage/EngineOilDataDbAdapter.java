/*
 * Persists engine oil readings for each run in a SQLite table kept in its own database file. The
 * constructor gives the base DbAdapter an insert statement built from the table name and columns,
 * and bindValues fills that statement for each ReadingRecord. query returns a cursor over one
 * run's rows and deleteByRunId removes them. createOpenHelper supplies the helper that creates the
 * table and wipes it on upgrade.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.ReadingRecord;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The order of columns fixes the parameter positions bindValues uses, from run_id at 1 to
 * engine_oil_pressure_pa at 4. _id is left out because SQLite assigns it.
 */
public class EngineOilDataDbAdapter extends DbAdapter<EngineOilDataDbAdapter, ReadingRecord> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "engine_oil_temp_c",
            "engine_oil_pressure_pa"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(new String[]{"_id"}, columns);


    private final Context context;

    /**
     * Public methods
     */

    public EngineOilDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("engine_oil_data", columns));
        this.context = context;
    }

    /**
     * The record's offset goes into engine_oil_temp_c and its length into engine_oil_pressure_pa.
     * EngineOilDataHolder.fromProto uses the same pairing for temperature and pressure. Clearing
     * the bindings first keeps any value from the previous row from carrying over.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, ReadingRecord r) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, r.getTimestamp());
        stmt.bindLong(3, r.getOffset());
        stmt.bindLong(4, r.getLength());
    }


    /**
     * Cursor indexes for query results are 0 _id, 1 timestamp, 2 temperature and 3 pressure.
     * run_id is omitted because every returned row shares the run id that was asked for.
     */
    private static final String[] queryColumns = {
            "_id",
            "timestamp",
            "engine_oil_temp_c",
            "engine_oil_pressure_pa"
    };

    /**
     * Public method to query on run id
     */

    @Override
    public Cursor query(long runId) {
        Cursor c = database.query(
                true,
                "engine_oil_data",
                queryColumns,
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    /**
     * Deletes all rows for the given run id
     */
    public boolean deleteByRunId(long runId) {
        // delete returns the number of rows removed, so false means the run had no rows.
        return database.delete("engine_oil_data", "run_id=" + runId, null) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new EngineOilDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class EngineOilDataOpenHelper extends SQLiteOpenHelper {

        EngineOilDataOpenHelper(Context context) {
            super(context, "data_manager_engine_oil_data", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table engine_oil_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "engine_oil_temp_c INTEGER not null, "
                    + "engine_oil_pressure_pa INTEGER not null"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("EngineOilDataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Nothing is migrated: the table is dropped and rebuilt, and every stored reading is
            // lost.
            db.execSQL("DROP TABLE IF EXISTS engine_oil_data");
            onCreate(db);
        }
    }

}
