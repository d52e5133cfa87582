package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import org.apache.commons.lang3.ArrayUtils;

import app.telemetry.VehicleDataDetail;

/**
 * Location samples per run, kept in a separate SQLite database file. The static readers below take
 * column positions from projection, with _id at 0.
 */
public class LocationDataStore extends DbAdapter<LocationDataStore,VehicleDataDetail> {
    private final Context context;

    /**
     * Readers use fixed positions in this order: 0 _id, 1 timestamp, 2 latitude, 3 longitude, 4
     * bearing, 5 speed, 6 altitude, 7 accuracy. Reordering breaks fillHolder, getLatLng,
     * getBearingE6 and getTimestamp.
     */
    public static final String[] projection = { "_id", "timestamp", "latitude_e7",
            "longitude_e7", "bearing_e6","speed","altitude_e2", "accuracy_e3"
    };

    /**
     * This order must match the positions bound in bindValues: run_id is bound first, then the
     * seven location values.
     */
    private static final String[] tableColumns = {
            "run_id",
            "timestamp",
            "latitude_e7",
            "longitude_e7",
            "bearing_e6",
            "speed",
            "altitude_e2",
            "accuracy_e3",
    };

    private static final String[] projectionWithId =
            ArrayUtils.addAll(new String[]{"_id"}, tableColumns);


    public LocationDataStore(final Context context) {
        super(SensorHub.buildInsertQuery("location_data", tableColumns));
        this.context = context;
    }

    /**
     * Add up the distance between start and end. This is a slow operation.
     * @param c A cursor containing rows to use for the calculation
     * @param start the start row index.
     * @param end the end row index (exclusive).
     * @return The distance in meters between the points
     */
    public static float sumDistance(final Cursor c, final int start, final int end) {
        // With fewer than two rows from start onward there is no segment to measure, so the
        // distance is zero.
        if(start >= c.getCount() - 1) {
            return 0;
        }

        double len = 0;
        c.moveToPosition(start);
        LatLng last1 = getLatLng(c);
        c.moveToNext();
        // Each pass adds the segment from the previous row to the current one. For example, start
        // 0 and end 3 sums segments 0 to 1 and 1 to 2. end must not exceed getCount().
        for (int i = start + 1; i < end; i++) {
            LatLng next = getLatLng(c);
            c.moveToNext();
            len += Math.abs(SphericalUtil.computeDistanceBetween(last1, next));
            last1 = next;
        }
        // The cursor is put back on start so the caller finds it where the sum began, not past the
        // last row read.
        c.moveToPosition(start);
        return (float) len;
    }

    /**
     * Reads the current row by projection position and overwrites every field of the given holder,
     * which is returned for chaining.
     */
    public static LocationDataHolder fillHolder(final Cursor cursor,
                                                final LocationDataHolder holder) {
        holder.setRowId(cursor.getLong(0));
        holder.setTimestamp(cursor.getLong(1));
        holder.setLatitude(cursor.getInt(2));
        holder.setLongitude(cursor.getInt(3));
        holder.setBearing(cursor.getInt(4));
        holder.setSpeed(cursor.getInt(5));
        holder.setAltitude(cursor.getInt(6));
        holder.setAccuracy(cursor.getInt(7));
        return holder;
    }

    /**
     * Convert the current cursor position into a LatLng object
     * @param cursor with position set at a valid location
     * @return the LatLng you were hoping for
     */
    public static LatLng getLatLng(final Cursor cursor) {
        // Stored values are degrees times 10^7. For example, 423456789 becomes 42.3456789.
        return new LatLng(cursor.getInt(2) / 1e7d, cursor.getInt(3) / 1e7d);
    }

    public static int getBearingE6(final Cursor cursor) {
        return cursor.getInt(4);
    }

    public static LocationDataHolder readHolder(final Cursor cursor) {
        LocationDataHolder h = new LocationDataHolder();
        fillHolder(cursor, h);
        return h;
    }

    /**
     * A class to expose a Cursor as a LatLon source.
     * The source reads the current row of the underlying Cursor.
     * @param curs the cursor to derive lat/lon position from
     * @return The LatLonSource object.
     */
    public static ClosestLatLonFinder.LatLonSource wrapCoordinates(Cursor curs) {
        return new LocationCursor(curs);
    }

    public static long getTimestamp(final Cursor c) {
        return c.getLong(1);
    }

    /**
     * Returns the newest count rows of the run, newest first, positioned on the first row. For a
     * run with no rows, moveToFirst returns false and the cursor is empty.
     */
    public Cursor queryLatest(final long runId, int count) {
        Cursor c =  database.query(
                true,
                "location_data",
                projection,
                "run_id = ?",
                new String[]{String.valueOf(runId)},
                null,
                null,
                "_id DESC",
                String.valueOf(count));
        c.moveToFirst();
        return c;
    }

    /**
     * Returns rows strictly after afterId, oldest first. Passing the last _id already read returns
     * only newer rows.
     */
    public Cursor queryAfterId(final long runId, final long afterId) {
        Cursor c = database.query(
                true,
                "location_data",
                projection,
                "run_id = ? AND _id > ?",
                new String[]{String.valueOf(runId), String.valueOf(afterId)},
                null,
                null,
                "_id ASC",
                null);
        c.moveToFirst();
        return c;
    }

    public Cursor queryTimeRange(long runId, long startNs, long endNs) {
        // Both time bounds are inclusive. The column list has the same order as projection, so the
        // static readers apply to this cursor too.
        Cursor c = database.query(
                true,
                "location_data",
                new String[]{
                        "_id",
                        "timestamp",
                        "latitude_e7",
                        "longitude_e7",
                        "bearing_e6",
                        "speed",
                        "altitude_e2",
                        "accuracy_e3",
                },
                "run_id = ? AND timestamp >= ? AND timestamp <= ?",
                new String[]{String.valueOf(runId), String.valueOf(startNs), String.valueOf(endNs)},
                null,
                null,
                "_id ASC",
                null);
        c.moveToFirst();
        return c;
    }

    /**
     * Computes the center of the bounds of the cursor's rows, starting at its current position.
     * @param c a cursor of location rows
     * @return The center in absolute lat lon, or null if the cursor is empty
     */
    public LatLng computeCenter(Cursor c) {
        // The loop runs getCount() times starting from the current row, so the cursor should sit
        // on its first row. It is left past the last row afterwards.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        int total = c.getCount();
        if(total <= 0)
            return null;
        for(int i = 0; i < total; ++i) {
            LocationDataHolder coords = readHolder(c);
            // The holder getters already return degrees, so no rescaling is needed here.
            bounds.include(new LatLng(coords.getLatitude(), coords.getLongitude()));
            c.moveToNext();
        }
        return bounds.build().getCenter();
    }

    @Override
    protected void bindValues(final SQLiteStatement stmt, final long runId, final VehicleDataDetail obj) {
        // Values are bound in tableColumns order. The record's fields map to location columns the
        // same way LocationDataHolder.toProto fills them: rawValue is latitude, scale longitude,
        // code bearing, flags speed, status altitude and index accuracy.
        stmt.clearBindings();
        int pos = 1;
        stmt.bindLong(pos++, runId);
        stmt.bindLong(pos++, obj.getTimestamp());
        stmt.bindLong(pos++, obj.getRawValue());
        stmt.bindLong(pos++, obj.getScale());
        stmt.bindLong(pos++, obj.getCode());
        stmt.bindLong(pos++, obj.getFlags());
        stmt.bindLong(pos++, obj.getStatus());
        stmt.bindLong(pos++, obj.getIndex());
    }

    @Override
    public Cursor query(long runId) {
        // No ordering is requested, and every column in projection is returned.
        return database.query(true,
                "location_data",
                projection,
                "run_id=" + runId,
                null, null, null, null, null);
    }

    /**
     * @param runId id of specific run
     * @return long seconds of duration or -1 if too little data
     */
    public long getDurationSeconds(long runId) {
        Cursor c = queryFirst(runId);
        // Fewer than two rows cannot give a span, so -1 is returned.
        if (c.getCount() < 2) {
            return -1;
        }
        long first = c.getLong(1);
        if (!c.moveToLast()) {
            return -1;
        }
        long last = c.getLong(1);
        // The span is divided by 1000 and rounded. For example, timestamps 1000 and 13500 give 13
        // (12.5 rounds up).
        return Math.round((last - first) / 1e3d);
    }

    /**
     * @param runId For a specific run
     * @return A -1 value denotes no measurement.
     */
    public float getDistance(long runId) {
        Cursor query = queryFirst(runId);
        // Returns -1 rather than 0 so that callers can tell no measurement apart from zero
        // distance.
        if(query == null || query.getCount() < 2) return -1;
        // Passing getCount() as end includes every segment of the run.
        return sumDistance(query, 0, query.getCount());
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper() {
        return new LocationDataOpenHelper(context);
    }

    /**
     * Computes the center of all recorded locations of a run.
     * @param runId id of specific run
     * @return The center.
     */
    public LatLng getCenter2(long runId) {
        // Returns null only for a null cursor. An empty cursor also yields null, from
        // computeCenter.
        Cursor q = queryFirst(runId);
        if(q == null) {
            return null;
        }
        return computeCenter(q);
    }

    public boolean deleteByRunId(long runId) {
        int c = database.delete(
                "location_data",
                "run_id=" + runId,
                null);
        // True only if at least one row was removed, so an unknown run gives false.
        return c > 0;
    }

    /**
     * Get some summary stats.
     * @return { count, avg bearing }
     */
    public Cursor queryRunStats(long runId) {
        String countResult = "COUNT(*)";
        String bearingResult = "AVG(bearing_e6)";
        String[] returnedValues = new String[] { countResult, bearingResult };
        // An aggregate without grouping always returns one row. For a run with no rows the count
        // is 0 and the average is NULL.
        Cursor query = database.query(
                "location_data",
                returnedValues,
                "run_id=" + runId,
                null, null, null, null, null);
        query.moveToFirst();
        return query;
    }

    private static class LocationDataOpenHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "data_manager_location_data";
        /**
         * Raising this number runs onUpgrade, which drops every stored location.
         */
        private static final int VERSION_CODE = 2;

        LocationDataOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION_CODE);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Speed, altitude and accuracy may be NULL. The other columns are required.
            db.execSQL("create table location_data ("
                    + "_id integer primary key autoincrement, "
                    + "run_id INTEGER not null, "
                    + "timestamp INTEGER not null, "
                    + "latitude_e7 INTEGER not null, "
                    + "longitude_e7 INTEGER not null, "
                    + "bearing_e6 INTEGER not null, "
                    + "speed INTEGER, "
                    + "altitude_e2 INTEGER, "
                    + "accuracy_e3 INTEGER);");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldVersion,
                              final int newVersion) {
            Log.w("LocationDataDbAdapter", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // The table is dropped first because onCreate issues a plain create table, which fails
            // if the table already exists.
            db.execSQL("DROP TABLE IF EXISTS location_data");
            onCreate(db);
        }
    }
}
