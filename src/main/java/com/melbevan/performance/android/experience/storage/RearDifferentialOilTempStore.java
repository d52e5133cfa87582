/*
 * Stores rear differential oil temperature samples per run in a dedicated SQLite database.
 * DbAdapter receives an insert statement built from dataColumns, and bindValues fills its
 * parameters from a CountRecord in that order. query lists one run's rows as _id, timestamp and
 * temp_c. The open helper builds the table and drops and recreates it on a version change.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;

import app.telemetry.CountRecord;
import com.melbevan.performance.android.experience.util.SensorHub;

public class RearDifferentialOilTempStore extends DbAdapter<RearDifferentialOilTempStore, CountRecord> {

    /**
     * bindValues binds parameters 1 to 3 in this order, so the two must change together.
     */
    private static final String[] dataColumns = {
            "run_id",
            "timestamp",
            "temp_c",
    };

    private static final String[] columnsWithId =
            ArrayUtils.addAll(new String[]{"_id"}, dataColumns);

    private final Context context;

    public RearDifferentialOilTempStore(final Context context) {
        super(SensorHub.buildInsertQuery("rear_differential_oil_temp_data",dataColumns));
        this.context = context;
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt, long runId, CountRecord obj) {
        stmt.clearBindings();
        int pos = 1;
        stmt.bindLong(pos++, runId);
        stmt.bindLong(pos++, obj.getTimestamp());
        // CountRecord's count field is stored as temp_c, the same field
        // RearDifferentialOilDataHolder.copyFromProto reads as the temperature.
        stmt.bindLong(pos++, obj.getCount());
    }

    @Override
    public Cursor query(long runId) {
        // The cursor is returned without being moved, so it starts before the first row; the
        // caller positions it and owns closing it.
        return database.query(true,
                "rear_differential_oil_temp_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "temp_c",
                },
                "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(long runId) {
        int c = database.delete(
                "rear_differential_oil_temp_data",
                "run_id=" + runId,
                null);
        return (c > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new RearDifferentialOilTempOpenHelper(context);
    }

    private static class RearDifferentialOilTempOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data_manager_rear_differential_oil_temp_data";
        /**
         * At version 1, onUpgrade runs only after this number is raised, and it then deletes every
         * stored sample.
         */
        private static final int VERSION_CODE = 1;

        RearDifferentialOilTempOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // temp_c is declared not null here, unlike the value columns of the other sample
            // tables; bindValues always binds a value from getCount.
            db.execSQL("create table rear_differential_oil_temp_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "temp_c INTEGER not null );");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {
            Log.w("RrDffrntlOlDtaDbAdptr", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS rear_differential_oil_temp_data");
            onCreate(db);
        }
    }

}
