/*
 * Stores engine rpm samples per run in a dedicated SQLite database and computes a run's peak rpm.
 * The constructor gives DbAdapter an insert statement built from dataColumns, and bindValues fills
 * it from a Measurement in that column order. query returns _id, timestamp and rpm, the layout
 * fromCursor reads. The open helper creates the table and drops and recreates it on a version
 * change.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import org.apache.commons.lang3.ArrayUtils;

import app.telemetry.Measurement;
import com.melbevan.performance.android.experience.util.SensorHub;

public class RpmDataStore extends DbAdapter<RpmDataStore, Measurement> {

    /**
     * bindValues binds parameters 1 to 3 in this order, so both must change together.
     */
    private static final String[] dataColumns = {
            "run_id",
            "timestamp",
            "rpm",
    };

    private static final String[] columnsWithId =
            ArrayUtils.addAll(new String[]{"_id"}, dataColumns);


    private final Context context;

    public RpmDataStore(final Context context) {
        super(SensorHub.buildInsertQuery("rpm_data",dataColumns));
        this.context = context;
    }

    /**
     * Reads the current row in query's column order; the cursor must already be on a row.
     */
    public static RpmDataHolder fromCursor(Cursor cursor) {
        return new RpmDataHolder(cursor.getLong(0),cursor.getLong(1), cursor.getInt(2));
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt,
                              final long runId,
                              final Measurement data) {
        stmt.clearBindings();
        int pos = 1;
        stmt.bindLong(pos++, runId);
        stmt.bindLong(pos++, data.getTimestamp());
        // Measurement's count field is stored as rpm, matching RpmDataHolder.toProto.
        stmt.bindLong(pos++, data.getCount());
    }

    @Override
    public Cursor query(long runId) {
        return database.query(true,
                "rpm_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "rpm",
                },
                "run_id=" + runId,
                null, null, null, null, null);
    }

    public boolean deleteByRunId(long runId) {
        int c = database.delete(
                "rpm_data",
                "run_id=" + runId,
                null);
        return (c > 0);
    }

    /**
     * @param runId this run
     *
     * @return max
     */
    public int getMaxRpm(long runId) {
        // An aggregate without GROUP BY yields one row even for a run with no samples, and that
        // row holds NULL. The count check therefore only guards against an empty cursor, and the 0
        // default covers that case.
        Cursor c = database.query(true,
                "rpm_data",
                new String[]{ "MAX(rpm)" },
                "run_id=" + runId,
                null, null, null, null, null);
        int count = c.getCount();
        int maxRPM = 0;
        if (count > 0) {
            c.moveToFirst();
            maxRPM = c.getInt(0);
        }
        // Closed here because only the int leaves the method, unlike query, whose caller owns the
        // returned cursor.
        c.close();
        return maxRPM;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new RpmOpenHelper(context);
    }

    private static class RpmOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data_manager_rpm_data";
        /**
         * At version 2, opening with any higher version makes onUpgrade drop rpm_data along with
         * every run's samples.
         */
        private static final int VERSION_CODE = 2;


        RpmOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("create table rpm_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "rpm INTEGER );");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {
            Log.w("RpmDataDbAdapter", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            db.execSQL("DROP TABLE IF EXISTS rpm_data");
            onCreate(db);
        }
    }
}
