/*
 * Stores outside temperature samples per run in a dedicated SQLite database. The constructor gives
 * DbAdapter an insert statement built from dataColumns, and bindValues fills that statement's
 * parameters from a ValueRecord in the same column order. query returns one run's rows in
 * projection's column order, which fromCursor reads back into a holder. The open helper creates
 * the table and drops and recreates it on any version change.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;

import app.telemetry.ValueRecord;
import com.melbevan.performance.android.experience.util.SensorHub;

public class OutsideTempDataStore extends DbAdapter<OutsideTempDataStore,ValueRecord> {

    /**
     * bindValues binds parameters 1 to 3 in this order, so reordering or adding columns here needs
     * the same change there.
     */
    private static final String[] dataColumns = {
            "run_id",
            "timestamp",
            "temp",
    };

    private static final String[] columnsWithId =
            ArrayUtils.addAll(new String[]{"_id"}, dataColumns);

    /**
     * Column indexes 0, 1 and 2 here are the ones fromCursor reads.
     */
    private static final String[] projection = new String[]{
            "_id",
            "timestamp",
            "temp",
    };

    private final Context context;

    public OutsideTempDataStore(final Context context) {
        super(SensorHub.buildInsertQuery("outside_temp_data",dataColumns));
        this.context = context;
    }

    /**
     * Reads the cursor's current row. query returns its cursor without moving it, so the caller
     * must move it onto a row first.
     */
    public static OutsideTempDataHolder fromCursor(Cursor cursor) {
        return new OutsideTempDataHolder(cursor.getLong(0),cursor.getLong(1), cursor.getInt(2));
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt, long runId, ValueRecord obj) {
        stmt.clearBindings();
        int pos = 1;
        stmt.bindLong(pos++, runId);
        stmt.bindLong(pos++, obj.getTimestamp());
        // The record's count field holds the temperature, matching OutsideTempDataHolder.toProto.
        stmt.bindLong(pos++, obj.getCount());
    }

    @Override
    public Cursor query(long runId) {
        return database.query(true,
                "outside_temp_data",
                projection,
                "run_id=" + runId,
                null, null, null, null, null);
    }

    /**
     * Returns true when at least one row of the run was deleted, and false when no row matched.
     */
    public boolean deleteByRunId(long runId) {
        int c = database.delete(
                "outside_temp_data",
                "run_id=" + runId,
                null);
        return (c > 0);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new OutsideTempOpenHelper(context);
    }

    private static class OutsideTempOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data_manager_outside_temp_data";
        private static final int VERSION_CODE = 2;

        OutsideTempOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("create table outside_temp_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "temp INTEGER );");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {
            Log.w("OutsdTmpDtaDbAdptr", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS outside_temp_data");
            onCreate(db);
        }
    }
}
