/*
 * Stores timestamped speed samples per run in their own SQLite file and reads them back, either as
 * rows or as maximum-speed aggregates. The inherited insert path calls bindValues with a Settings
 * record, and the record's fields go into speed_data columns in the order that DEFAULT_COLUMNS
 * fixes. fromCursor turns rows from query back into SpeedDataHolder objects. The group and track
 * maximums first gather run ids through a separately opened RunDbAdapter, close it, and then run
 * one IN query against this table.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import app.telemetry.Settings;

import com.melbevan.performance.android.experience.util.SensorHub;

import org.apache.commons.lang3.ArrayUtils;

public class SpeedDataDbAdapter extends DbAdapter<SpeedDataDbAdapter, Settings> {
    /**
     * This order fixes the insert placeholders built by SensorHub.buildInsertQuery, so
     * bindValues's indexes 1 to 5 must follow it.
     */
    private static final String[] DEFAULT_COLUMNS = {
            "run_id",
            "timestamp",
            "speed_e1",
            "cruiseEngaged",
            "cruiseSetSpeed"
    };
    /**
     * All six columns in table order, with "_id" placed ahead of the five insert columns.
     */
    private static final String[] ALL_COLUMNS = ArrayUtils.addAll(
            new String[]{"_id"},
            DEFAULT_COLUMNS);
    /**
     * Column order read by fromCursor: index 0 is _id, then timestamp, speed, and the two cruise
     * flags. run_id is left out because the caller already knows it.
     */
    protected final String[] projection = {
            "_id",
            "timestamp",
            "speed_e1",
            "cruiseEngaged",
            "cruiseSetSpeed"
    };
    protected final String[] statsProjection = {
            "COUNT(*)",
            "AVG(speed_e1)"
    };
    protected final String[] maxSpeedProjection = {
            "MAX(speed_e1)"
    };
    private final Context context;

    public SpeedDataDbAdapter(Context context) {
        super(SensorHub.buildInsertQuery("speed_data", DEFAULT_COLUMNS));
        this.context = context;
    }

    /**
     * Expects a cursor already moved to a row laid out like projection. Flags stored as 1 read
     * back as true, and any other integer reads back as false, matching the 1/0 written by
     * bindValues.
     */
    public static SpeedDataHolder fromCursor(Cursor cursor) {
        return new SpeedDataHolder(cursor.getLong(0),
                cursor.getLong(1),
                cursor.getInt(2),
                (cursor.getInt(3) == 1),
                (cursor.getInt(4) == 1));
    }

    /**
     * Reads the first column of every row from getRunIdsByMode as a string, because query
     * selection arguments are strings. For example, runs 4 and 9 give ["4","9"]. The run adapter
     * is closed before this table is queried.
     */
    public int maxSpeedForGroup(int groupId){
        RunDbAdapter runDbAdapter = new RunDbAdapter(context);
        runDbAdapter.open();
        Cursor cursor = runDbAdapter.getRunIdsByMode(groupId);
        String[] runIdsForGroup = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            runIdsForGroup[i] = String.valueOf(cursor.getInt(0));
        }
        runDbAdapter.close();
        return queryMaxSpeed(runIdsForGroup);
    }

    /**
     * Binds each id to its own placeholder, so ["4","9"] becomes "run_id IN (?,?)". MAX yields one
     * aggregate row, so moveToFirst lands on it and column 0 holds the result.
     */
    public int queryMaxSpeed(String[] runIds){
        Cursor cursor = database.query(
                "speed_data",
                maxSpeedProjection,
                "run_id IN (" + buildPlaceholders(runIds.length) + ")",
                runIds,
                null,
                null,
                null);
        cursor.moveToFirst();
        int maxSpeed = cursor.getInt(0);
        cursor.close();
        return maxSpeed;
    }

    @Override
    protected void bindValues(SQLiteStatement statement, long runId, Settings settings) {
        statement.clearBindings();
        statement.bindLong(1, runId);
        statement.bindLong(2, settings.getTimestamp());
        statement.bindLong(3, settings.getLevel());
        statement.bindLong(4, settings.isEnabled() ? 1 : 0);
        statement.bindLong(5, settings.isVisible() ? 1 : 0);
    }

    @Override
    public Cursor query(long runId) {
        return database.query(
                true,
                "speed_data",
                projection,
                "run_id=" + runId,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * For n=3 this gives "?,?,?", and the builder's capacity is 3*2-1 = 5 characters. For n below
     * 1 it returns an empty string.
     */
    public String buildPlaceholders(int n) {
        if (n < 1) {
            return "";
        }
        StringBuilder placeholders = new StringBuilder(n * 2 - 1);
        placeholders.append("?");
        for (int i = 1; i < n; ++i) {
            placeholders.append(",?");
        }
        return placeholders.toString();
    }

    /**
     * True when at least one row for the run was removed.
     */
    public boolean deleteByRunId(long runId) {
        return database.delete(
                "speed_data",
                "run_id=" + runId,
                null) > 0;
    }

    /**
     * The returned cursor is already on its single aggregate row, and the caller must close it.
     */
    public Cursor queryMaxSpeedByRunId(long runId) {
        Cursor cursor = database.query(
                true,
                "speed_data",
                maxSpeedProjection,
                "run_id=" + runId,
                null,
                null,
                null,
                null,
                null);
        cursor.moveToFirst();
        return cursor;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new SpeedDataOpenHelper(context);
    }

    /**
     * Passes its argument to getRunIdsByTrackId, then takes the maximum speed over every run id
     * returned, in the same way as maxSpeedForGroup.
     */
    public int maxSpeedForRunId(long runId){
        RunDbAdapter runDbAdapter = new RunDbAdapter(context);
        runDbAdapter.open();
        Cursor cursor = runDbAdapter.getRunIdsByTrackId(runId);
        String[] runs = new String[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            runs[i] = String.valueOf(cursor.getInt(0));
        }
        runDbAdapter.close();
        cursor.close();
        return queryMaxSpeed(runs);
    }

    private static class SpeedDataOpenHelper extends SQLiteOpenHelper {
        SpeedDataOpenHelper(Context context) {
            // File "data_manager_speed_data" at schema version 3. Any older version triggers
            // onUpgrade.
            super(context, "data_manager_speed_data", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table speed_data (_id integer primary key autoincrement, run_id INTEGER not null, timestamp INTEGER not null, speed_e1 INTEGER, cruiseEngaged INTEGER, cruiseSetSpeed INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(SpeedDataDbAdapter.class.getSimpleName(), "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS speed_data");
            onCreate(db);
        }
    }
}
