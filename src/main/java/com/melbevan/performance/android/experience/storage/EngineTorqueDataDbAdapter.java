/*
 * Persists engine torque readings for each run in a SQLite table kept in its own database file.
 * The base DbAdapter receives an insert statement built from the table name and columns, and
 * bindValues fills it for each TokenRecord. query reads one run's rows back and deleteByRunId
 * removes them. The nested helper creates the table and drops it on upgrade.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.TokenRecord;
import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The order of columns sets the bind positions: run_id 1, timestamp 2, torque_Nm 3. SQLite assigns
 * _id.
 */
public class EngineTorqueDataDbAdapter extends DbAdapter<EngineTorqueDataDbAdapter, TokenRecord> {
    /**
     * Constants & data
     */
    /**
     * Columns in the database
     */
    private static final String[] columns = {
            "run_id",
            "timestamp",
            "torque_Nm"
    };

    // *** Keep the projection updated with the columns!
    private static final String[] projection = ArrayUtils.addAll(new String[]{"_id"}, columns);


    private final Context context;

    /**
     * Public methods
     */

    public EngineTorqueDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("engine_torque_data", columns));
        this.context = context;
    }

    /**
     * The record's offset is stored as torque_Nm, the same field EngineTorqueDataHolder.fromProto
     * reads as torque.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, long runId, TokenRecord r) {
        // Bind in column order, 1-based
        stmt.clearBindings();
        stmt.bindLong(1, runId);
        stmt.bindLong(2, r.getTimestamp());
        stmt.bindLong(3, r.getOffset());
    }


    /**
     * Public method to query based on Run ID
     */

    @Override
    public Cursor query(long runId) {
        // The selected columns are written inline rather than taken from columns, so a schema
        // change must update this list as well. Cursor index 0 is _id, 1 is timestamp and 2 is
        // torque_Nm.
        Cursor c = database.query(
                true,
                "engine_torque_data",
                new String[]{"_id", "timestamp", "torque_Nm"},
                "run_id=" + runId, null, null, null, null, null);

        return c;
    }

    /**
     * Deletes all rows for the given run id
     */
    public boolean deleteByRunId(long runId) {
        // Returns true only when at least one row matched the run id.
        return database.delete("engine_torque_data", "run_id=" + runId, null) > 0;
    }

    /**
     * Helper methods
     **/

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new EngineTorqueDataOpenHelper(context);
    }

    /**
     * Definitions
     */
    private static class EngineTorqueDataOpenHelper extends SQLiteOpenHelper {

        EngineTorqueDataOpenHelper(Context context) {
            super(context, "data_manager_engine_torque_data", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table engine_torque_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "torque_Nm INTEGER not null "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("EngnTrqDtaDbAdptr", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Dropping and recreating the table loses all stored torque data, and no rows are
            // carried over.
            db.execSQL("DROP TABLE IF EXISTS engine_torque_data");
            onCreate(db);
        }
    }

}
