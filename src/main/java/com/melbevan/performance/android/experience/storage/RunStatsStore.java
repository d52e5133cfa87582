/*
 * Stores per-run statistics (top speed and drag times in milliseconds) in a single run_stats table
 * kept in its own SQLite database, which a private SQLiteOpenHelper creates and versions. A caller
 * constructs the store with a Context and must call open() before any insert, query, update or
 * delete, because every instance method uses the db field that open() assigns; close() releases
 * the helper. Rows are written by insertRun with only the values supplied, then read back per run
 * with findByRunId or aggregated per driver with getMinStat and getMaxSpeed.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database adapter for per-run statistics such as top speed and drag times.
 */
public class RunStatsStore
{
    private final Context context;

    private static class RunStatsDbHelper
        extends SQLiteOpenHelper
    {
        /**
         * A separate database file, so its version and upgrade path are independent of other app
         * tables.
         */
        private static final String DATABASE_NAME = "data_manager_run_stats";
        private static final String TABLE_NAME = "run_stats";
        /**
         * Every column except _id is nullable; insertRun leaves any column it skips as NULL.
         */
        private static final String DATABASE_CREATE =
                "create table run_stats (" +
                        "_id integer primary key autoincrement, " +
                        "run_id NUMBER, " +
                        "driver_id NUMBER, " +
                        "max_speed_e1 NUMBER, " +
                        "drag_0_60_mph_ms NUMBER, " +
                        "drag_0_100_mph_ms NUMBER, " +
                        "drag_0_200_mph_ms NUMBER, " +
                        "drag_0_100_0_mph_ms NUMBER, " +
                        "drag_1_4_mile_ms NUMBER, " +
                        "drag_0_100_kph_ms NUMBER, " +
                        "drag_0_200_kph_ms NUMBER, " +
                        "drag_0_300_kph_ms NUMBER, " +
                        "drag_0_200_0_kph_ms NUMBER, " +
                        "drag_400_meters_ms NUMBER, " +
                        "drag_start_time NUMBER " +
                " );";
        /**
         * Raising this number triggers onUpgrade on the next open, and onUpgrade drops and
         * recreates the table.
         */
        private static final int FXE_DATABASE_VERSION = 6;

        RunStatsDbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, FXE_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(
                SQLiteDatabase database,
                int oldVersion,
                int newVersion)
        {
            Log.w(
                    "RunStatsDbAdapter",
                    "Upgrading database from version " + oldVersion +
                    " to " + newVersion +
                    ", which will destroy all old data"
            );
            // The table is dropped and rebuilt rather than migrated, so all stored stats are lost
            // on an upgrade.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(database);
        }
    }

    private SQLiteDatabase db;
    private RunStatsDbHelper dbHelper;

    /**
     * The order matches the table definition, so a column's index in a findByRunId cursor is its
     * position here; for example, index 3 is max_speed_e1.
     */
    private static final String[] PROJECTION = new String[]
    {
        "_id",
        "run_id",
        "driver_id",
        "max_speed_e1",
        "drag_0_60_mph_ms",
        "drag_0_100_mph_ms",
        "drag_0_200_mph_ms",
        "drag_0_100_0_mph_ms",
        "drag_1_4_mile_ms",
        "drag_0_100_kph_ms",
        "drag_0_200_kph_ms",
        "drag_0_300_kph_ms",
        "drag_0_200_0_kph_ms",
        "drag_400_meters_ms",
        "drag_start_time",
     };

    /**
     * Constructor- takes the context to allow the database to be
     * opened/created
     */
    public RunStatsStore(Context ctx)
    {
        this.context = ctx;
    }

    /**
     * Static so that it can write through any SQLiteDatabase the caller supplies, not only this
     * store's own. A value is put only when it is meaningful: runId above 0, a non-null driverId
     * or maxSpeed, and each drag time or start time that is non-zero. Every other column stays
     * NULL. Returns SQLiteDatabase.insert's row id, or -1 on failure.
     */
    public static long insertRun(SQLiteDatabase db,
            long runId, Long driverId,
            Integer maxSpeed,
            long dragZeroTo60Mph,
            long dragZeroTo100Mph,
            long dragZeroTo200Mph,
            long dragZeroTo100To0Mph,
            long dragQuarterMileMs,
            long dragZeroTo100KphMs,
            long dragZeroTo200KphMs,
            long dragZeroTo300KphMs,
            long dragZeroTo200To0KphMs,
            long dragFourHundredMetersMs,
            long startTime)
    {
        ContentValues initialValues = new ContentValues();
        // A runId of 0 or below leaves run_id NULL, and findByRunId and updateStat cannot match
        // such a row by run id.
        if (runId > 0)
        {
            initialValues.put("run_id", runId);
        }
        if (driverId != null)
        {
            initialValues.put("driver_id", driverId);
        }
        if (maxSpeed != null)
        {
            initialValues.put("max_speed_e1", maxSpeed);
        }
        if (dragZeroTo60Mph != 0)
        {
            initialValues.put("drag_0_60_mph_ms", dragZeroTo60Mph);
        }
        if (dragZeroTo100Mph != 0)
        {
            initialValues.put("drag_0_100_mph_ms", dragZeroTo100Mph);
        }
        if (dragZeroTo200Mph != 0)
        {
            initialValues.put("drag_0_200_mph_ms", dragZeroTo200Mph);
        }
        if (dragZeroTo100To0Mph != 0)
        {
            initialValues.put("drag_0_100_0_mph_ms", dragZeroTo100To0Mph);
        }
        if (dragQuarterMileMs != 0)
        {
            initialValues.put("drag_1_4_mile_ms", dragQuarterMileMs);
        }
        if (dragZeroTo100KphMs != 0)
        {
            initialValues.put("drag_0_100_kph_ms", dragZeroTo100KphMs);
        }
        if (dragZeroTo200KphMs != 0)
        {
            initialValues.put("drag_0_200_kph_ms", dragZeroTo200KphMs);
        }
        if (dragZeroTo300KphMs != 0)
        {
            initialValues.put("drag_0_300_kph_ms", dragZeroTo300KphMs);
        }
        if (dragZeroTo200To0KphMs != 0)
        {
            initialValues.put("drag_0_200_0_kph_ms", dragZeroTo200To0KphMs);
        }
        if (dragFourHundredMetersMs != 0)
        {
            initialValues.put("drag_400_meters_ms", dragFourHundredMetersMs);
        }
        if (startTime != 0)
        {
            initialValues.put("drag_start_time", startTime);
        }

        return db.insert(
                "run_stats",
                null,
                initialValues
        );
    }

    /**
     * Delegates to the static overload with this store's db, so open() must already have been
     * called.
     */
    public long insertRun(long runId /*NULL not allowed*/,
            Long driverId /*can be NULL */,
            Integer maxSpeed /*can be NULL */,
            long dragZeroTo60Mph,
            long dragZeroTo100Mph,
            long dragZeroTo200Mph,
            long dragZeroTo100To0Mph,
            long dragQuarterMileMs,
            long dragZeroTo100KphMs,
            long dragZeroTo200KphMs,
            long dragZeroTo300KphMs,
            long dragZeroTo200To0KphMs,
            long dragFourHundredMetersMs,
            long startTime)
    {
        return insertRun(
            db,
            runId,
            driverId,
            maxSpeed,
            dragZeroTo60Mph,
            dragZeroTo100Mph,
            dragZeroTo200Mph,
            dragZeroTo100To0Mph,
            dragQuarterMileMs,
            dragZeroTo100KphMs,
            dragZeroTo200KphMs,
            dragZeroTo300KphMs,
            dragZeroTo200To0KphMs,
            dragFourHundredMetersMs,
            startTime
        );
    }

    /**
     * Returns the smallest positive value of colName across a driver's rows, such as a best drag
     * time. The name is concatenated into the SQL, so it must be one of the table's column names.
     * For example, values 4210, 0 and 3980 for one driver give 3980, because the 0 is filtered
     * out.
     */
    public long getMinStat(long driverId, String colName)
    {
        String whereClause = "driver_id=" + driverId +
                " AND " + colName + "> 0";

        Cursor cursor = db.query("run_stats",
                new String[] { "MIN(" + colName + ")" },
                whereClause,
                null,
                null,
                null,
                null);

        // An aggregate query without GROUP BY yields one row, and the clamp below turns a missing
        // or non-positive minimum into 0.
        long min = 0;
        if (cursor != null)
        {
            cursor.moveToFirst();
            min = cursor.getLong(0);
            cursor.close();
        }

        return min > 0 ? min : 0;
    }

    /**
     * Sets colName to value on every row with this run_id and returns the number of rows changed,
     * which is 0 when no row matches.
     */
    public long updateStat(long runId, String colName, long value)
    {
        ContentValues args = new ContentValues();
        args.put(colName, value);
        return db.update(
            "run_stats",
            args,
            "run_id=" + runId,
            null
        );
    }

    public void close()
    {
        dbHelper.close();
    }

    /**
     * Deletes by the table's own _id, not by run_id; returns true only if a row was removed.
     */
    public boolean deleteRun(long rowId)
    {
        return db.delete(
                "run_stats",
                "_id=" + rowId,
                null
        ) > 0;
    }

    /**
     * Return a Cursor over the stats rows of a particular run, moved to
     * the first row
     *
     * @param routeId id of the run to retrieve
     * @return Cursor over the matching stats rows
     */
    public Cursor findByRunId(long routeId)
    {
        // Distinct query over the full projection; the returned cursor is moved to its first row,
        // and the caller must close it.
        Cursor mCursor = db.query(
                true,
                "run_stats",
                PROJECTION,
                "run_id=" + routeId,
                null,
                null,
                null,
                null,
                null
        );
        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     * initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public RunStatsStore open()
    {
        // Each call builds a new helper. getWritableDatabase runs onCreate for a new file or
        // onUpgrade for an older version before returning.
        dbHelper = new RunStatsDbHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Returns the highest max_speed_e1 recorded for the driver. MAX ignores NULL speeds, and the
     * result is read as 0 when the driver has no rows.
     */
    public int getMaxSpeed(long driverId)
    {
        String whereClause = "driver_id=" + driverId;

        Cursor cursor = db.query("run_stats",
                new String[] { "MAX(max_speed_e1)" },
                whereClause,
                null,
                null,
                null,
                null);

        int maxSpeedE1 = 0;
        if (cursor != null)
        {
            cursor.moveToFirst();
            maxSpeedE1 = cursor.getInt(0);
            cursor.close();
        }
        return maxSpeedE1;
    }
}
