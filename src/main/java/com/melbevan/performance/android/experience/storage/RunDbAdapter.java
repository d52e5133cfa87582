/*
 * Stores and reads run records in a SQLite table named runs, held in a database file that a
 * private helper creates and replaces on a version change. Callers build an adapter, call open()
 * before any instance method that touches the database, and call close() when done. Inserts put
 * only the fields that are given, so the schema's defaults fill the rest, and every update targets
 * one row by _id, with some also stamping edit_time. updateRunStats reads distance, duration and
 * centre from LocationDataStore into the row, then, for a run with a track, recomputes its laps
 * with LapCalculationEngine and rewrites them through LapDataDbAdapter.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.Pair;
import android.util.Log;

import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("WeakerAccess")
public class RunDbAdapter {
    /**
     * open() sets both fields and close() nulls them, so any instance method that queries or
     * updates needs open() to have run first.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Passed to the helper, the location store, the lap engine and the content resolver. close()
     * sets it to null, so open() after close() hands a null context to the helper.
     */
    private Context context;
    /**
     * Writes local time with a space between date and time and three millisecond digits, so stored
     * values sort as text in time order. The update methods here use it to stamp edit_time.
     */
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Same fields as timestampFormat but with a literal T between date and time.
     */
    public static final SimpleDateFormat isoTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * Full projection including the run_image BLOB; the trailing numbers give each column's
     * position in the returned cursor.
     */
    private static final String[] columns = new String[]{
            "_id", // 0
            "track_id", // 1
            "datetimestamp", // 2
            "place_lat_E7", // 3
            "place_lon_E7", // 4
            "driver_id", // 5
            "title", // 6
            "note", // 7
            "video_path", // 8
            "favorite", // 9
            "length_meters", // 10
            "elapsed_time_milliseconds", // 11
            "track_fastest_lap_ms", // 12
            "track_laps_completed",//13
            "run_mode",//14
            "run_image",//15
            "global_identifier",//16
            "global_url", //17
            "short_url",//18
            "export_time",//19
            "edit_time",//20
            "user_device",//21
            "track_name",//22
            "location",//23
            "weather",//24
            "app_version",//25
            "app_version",//26
            "android_version",//27
            "temperature", //28
            "vehicle_id", //29
            "video_mode" //30
    };
    /**
     * Same projection without run_image, so every column from global_identifier on sits one
     * position lower than in columns; code that reads by position must match the array the query
     * used.
     */
    private static final String[] columnsWithoutImage = new String[]{
            "_id",
            "track_id",
            "datetimestamp",
            "place_lat_E7",
            "place_lon_E7",
            "driver_id",
            "title",
            "note",
            "video_path",
            "favorite",
            "length_meters",
            "elapsed_time_milliseconds",
            "track_fastest_lap_ms",
            "track_laps_completed",
            "run_mode",
            "global_identifier",
            "global_url",
            "short_url",
            "export_time",
            "edit_time",
            "user_device",
            "track_name",
            "location",
            "weather",
            "app_version",
            "app_version",
            "android_version",
            "temperature",
            "vehicle_id",
            "video_mode"
    };

    /**
     * Projection for getDistinctVehicleIds.
     */
    private static final String[] vehicleIdColumn = new String[]{
            "vehicle_id"
    };

    /**
     * Does not touch the database; open() must follow before queries or updates.
     */
    public RunDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Static so it works on any open SQLiteDatabase. Null arguments, a routeId or vehicleId of
     * zero or less and a negative videoMode are left out, so those columns get the schema default
     * or NULL. Returns the new row id from insert, or -1 if the insert fails.
     */
    public static long insertRun(SQLiteDatabase db, long routeId, String timestamp, Integer placeLatitude, Integer placeLongitude,
                                      String title, String note, String videoPath, Integer favorite, Integer fastestLap,
                                      Integer elapsedTime, Float distance, Bitmap runImage, Integer runMode, Long driverId,
                                      String globalIdentity, String globalUrl, String exportTime,
                                      String editTime, String userDevice, String trackName,
                                      String location, String weather, String appVersion,
                                      String osVersion, String temperature, long vehicleId, String shortUrl, int videoMode) {
        ContentValues con = new ContentValues();
        if (routeId > 0) con.put("track_id", routeId);
        if (timestamp != null) con.put("datetimestamp", timestamp);
        if (placeLatitude != null) con.put("place_lat_E7", placeLatitude);
        if (placeLongitude != null) con.put("place_lon_E7", placeLongitude);
        if (driverId != null) con.put("driver_id", driverId);
        if (title != null) con.put("title", title);
        if (note != null) con.put("note", note);
        if (videoPath != null) con.put("video_path", videoPath);
        if (favorite != null) con.put("favorite", favorite);
        if (fastestLap != null) con.put("track_fastest_lap_ms", fastestLap);
        if (elapsedTime != null) con.put("elapsed_time_milliseconds", elapsedTime);
        if (distance != null) con.put("length_meters", distance);
        if (globalIdentity != null) con.put("global_identifier", globalIdentity);
        if (globalUrl != null) con.put("global_url", globalUrl);
        if (shortUrl != null) con.put("short_url", shortUrl);
        // The image is stored as PNG bytes from bitmapToPng.
        if (runImage != null) con.put("run_image", bitmapToPng(runImage));
        if (runMode != null) con.put("run_mode", runMode);
        if (editTime != null) con.put("edit_time", editTime);
        if (exportTime != null) con.put("export_time", exportTime);
        if (userDevice != null) con.put("user_device", userDevice);
        if (trackName != null) con.put("track_name", trackName);
        if (location != null) con.put("location", location);
        if (weather != null) con.put("weather", weather);
        if (appVersion != null) con.put("app_version", appVersion);
        if (osVersion != null) con.put("android_version", osVersion);
        if (temperature != null) con.put("temperature", temperature);
        if (vehicleId > 0) con.put("vehicle_id", vehicleId);
        // Zero is a real mode and is stored; only negative values are left out.
        if (videoMode >= 0){
            con.put("video_mode", videoMode);
        }

        return db.insert("runs", null, con);
    }

    /**
     * convert the given bitmap to a byte array for saving as a BLOB in the database
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        // The whole compressed image is built in memory and returned as one array for the BLOB
        // column.
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 0; //0 - 100 quality to compress to. ignored for PNG
        // write bitmap to outstr stream with given format and quality
        bitmap.compress(format, quality, outstr);
        // return byte[] of the stream
        return outstr.toByteArray();
    }

    // Update length of run
    private int updateLengthMeters(long rowId, float distance) {
        ContentValues con = new ContentValues();
        con.put("length_meters", distance);
        // Returns the number of rows changed, which is 0 when no row has this id; updateRunLength
        // relies on that to tell success.
        return database.update("runs", con, "_id=" + rowId, null);
    }

    // Update Elapsed time
    private int updateElapsedTime(long rowId, long duration) {
        ContentValues con = new ContentValues();
        con.put("elapsed_time_milliseconds", duration);
        // Same row-count contract as updateLengthMeters, used by updateRunDuration.
        return database.update("runs", con, "_id=" + rowId, null);
    }

    public long updateDriverId(long runId, long driverId) {
        ContentValues con = new ContentValues();

        // A driverId of zero or less writes nothing and returns -1, which differs from the 0
        // returned when no row matches.
        if (driverId > 0) {
            con.put("driver_id", driverId);
            return database.update("runs", con, "_id=" + runId, null);
        }

        return -1;
    }

    public long updateRunImage(long rowId, final Bitmap image) {
        ContentValues con = new ContentValues();

        // The whole image is replaced; image must be non-null because compress is called on it.
        con.put("run_image", bitmapToPng(image));

        return database.update("runs", con, "_id=" + rowId, null);
    }

    public long updateEditTime(long rowId, String editTime) {
        ContentValues con = new ContentValues();
        // The value is written as given; the callers in this class pass the current time from
        // timestampFormat.
        con.put("edit_time", editTime);
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * Same arguments as the static insertRun in a different order, with type going to run_mode; it
     * runs the insert on this adapter's open database.
     */
    public long insertRun(long routeId, String timestamp, Integer placeLatitude, Integer placeLongitude, Long driverId,
                          String title, String note, String videoPath, Integer favorite, Bitmap runImage,
                          Integer fastestLap, Integer elapsedTime, Float distance, Integer type,
                          String globalIdentity, String globalUrl, String exportTime, String editTime,
                          String userDevice, String trackName, String location, String weather,
                          String appVersion, String osVersion, String temperature, long vehicleId,
                          String shortUrl, int videoMode) {

        return insertRun(database, routeId, timestamp, placeLatitude, placeLongitude, title, note, videoPath,
                favorite, fastestLap, elapsedTime, distance, runImage, type,
                driverId, globalIdentity, globalUrl, exportTime, editTime, userDevice, trackName,
                location, weather, appVersion, osVersion, temperature, vehicleId, shortUrl, videoMode);
    }

    /**
     * A null globalUrl writes nothing and returns 0, the same as a missing row. Otherwise all four
     * columns are written together, so a null identity or short URL clears those columns.
     */
    public long updateGlobalIdentifiers(long rowId, String globalIdentity, String globalUrl, String export, String shortUrl) {
        ContentValues con = new ContentValues();
        if (globalUrl != null) {
            con.put("global_identifier", globalIdentity);
            con.put("global_url", globalUrl);
            con.put("short_url", shortUrl);
            con.put("export_time", export);
        } else {
            return 0;
        }
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * Returns the _id of rows whose driver_id equals 2 and whose run_mode equals mode, with the
     * cursor moved to the first row if there is one.
     */
    public Cursor getRunIdsByMode(int mode) {
        Cursor c = database.query("runs", new String[]{"_id"},
                "driver_id=2 AND run_mode=" + mode, null, null, null, null, null);

        c.moveToFirst();

        return c;
    }

    public Cursor getRunByGlobalIdentifier(String globalId) {
        // The identifier is a bound argument. When nothing matches, moveToFirst fails and the
        // caller gets an empty cursor, so getCount must be checked before reading.
        Cursor c = database.query(true, "runs", columns, "global_identifier= ?", new String[]{globalId}, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor queryRuns(String sortCol, String direction) {
        Cursor c;
        // Sorting by favorite ignores direction: favourites come first, newest first within each
        // group. That works because datetimestamp text in this format sorts in time order.
        if (StringUtils.equals(sortCol, "favorite")) {
            c = database.query("runs", columns, null, null, null, null,
                    "favorite DESC, datetimestamp DESC");
        } else {
            // Any other sort is sortCol and direction joined by a space into ORDER BY, for example
            // "datetimestamp" and "DESC" give "datetimestamp DESC".
            c = database.query("runs", columns, null, null, null, null,
                    sortCol + " " + direction);
        }
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Closes the database before its helper and nulls both, so isOpen() then returns false and a
     * second close() does nothing.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        context = null;
    }

    /**
     * Each of the three steps opens and closes its own LocationDataStore, and each writes its own
     * update to the row.
     */
    public void updateRunStats(long rowId) {

        // Recompute length, duration and place of the run from its location data
        updateRunLength(rowId);
        // updateRunDuration writes the store's duration into elapsed_time_milliseconds.
        updateRunDuration(rowId);
        updatePlaceFromService(rowId);

        // The track id comes from the stored row, read again without the image.
        RunHolder run = RunHolder.fromCursor(queryRunByIdNoImage(rowId));

        if (run.getTrackId() > 0) { //This run counts as a lap of a route
            computeLapSegments(rowId);
        }
    }

    /**
     * Coordinates are degrees times ten million, stored as integers.
     */
    public void updatePlace(long rowId, int latE7, int lonE7) {
        ContentValues con = new ContentValues();
        con.put("place_lat_E7", latE7);
        con.put("place_lon_E7", lonE7);

        database.update("runs", con, "_id=" + rowId, null);
    }

    public void updatePlace(long rowId, LatLng center) {
        // Example: latitude -37.8136 becomes -378136000. The cast truncates toward zero, and the
        // widest value, 180 degrees, gives 1800000000, which fits in an int.
        updatePlace(rowId, (int) (center.latitude * 1e7), (int) (center.longitude * 1e7));
    }

    public int updateLocation(long rowId, String location) {
        ContentValues con = new ContentValues();
        con.put("location", location);
        // edit_time is written before location as a separate update, not in one transaction.
        updateEditTime(rowId, timestampFormat.format(new Date()));
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * Writes the value as given, including zero, unlike insertRun, which leaves out ids of zero or
     * less.
     */
    public long updateVehicleId(long rowId, long vehicleId){
        ContentValues con = new ContentValues();
        con.put("vehicle_id", vehicleId);
        return database.update("runs", con, "_id=" + rowId, null);
    }

    public Cursor getDistinctVehicleIds(){
        // Distinct vehicle_id values over rows with driver_id equal to 2; rows with no vehicle id
        // collapse into a single NULL row.
        Cursor c = database.query(true, "runs", vehicleIdColumn, "driver_id=2", null, null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same ordering rules as queryRuns, but without run_image.
     */
    public Cursor queryRunsNoImage(String sortCol, String direction) {
        Cursor c;
        if (StringUtils.equals(sortCol, "favorite")) {
            c = database.query("runs", columnsWithoutImage, null, null, null, null,
                    "favorite DESC, datetimestamp DESC");
        } else {
            c = database.query("runs", columnsWithoutImage, null, null, null, null,
                    sortCol + " " + direction);
        }
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Delete all the lap segments for the given run,
     * then examine all the locations for that run to determine where within them its laps occurred,
     * and write lap database records with that information.
     *
     * @param rowId of run whose laps will be computed.
     */

    public ArrayList<Pair<Long, Long>> computeLapSegments(long rowId) {
        // which run are we talking about?
        RunHolder run = RunHolder.fromCursor(queryRunByIdNoImage(rowId));
        long routeId = run.getTrackId();
        // Returns null, not an empty list, for a run without a track.
        if (routeId <= 0) return null;  // not a route, so no laps to compute

        LapCalculationEngine calc = new LapCalculationEngine(context, rowId, null, routeId);
        // have the calculator read data direct from the datastore
        calc.useStore();

        // compute the segments for this run/route
        ArrayList<Pair<Long, Long>> segs = calc.calculate();
        // close the calculator down
        calc.close();
        // now we will create rows for this run in the LapSegments table

        // create lap segments helper
        LapDataDbAdapter lapDb = new LapDataDbAdapter(context);
        // and open it
        lapDb.open();


        // remove any existing lap data for this run and route
        lapDb.deleteByRunAndTrack(rowId, routeId);

        // Laps are numbered from 1 in the order the engine returned them, each saved with its
        // start and its length (second minus first). Example: a segment (1000, 61000) is stored as
        // start 1000 with length 60000.
        int lapNumber = 0;
        for (Pair<Long, Long> seg : segs) {
            // insert one lap segment structure
            lapNumber++;
            lapDb.insertLap(rowId, routeId, lapNumber, seg.first.longValue(), seg.second.longValue() - seg.first.longValue());
        }

        // close the lap data db
        lapDb.close();

        // return the segments created
        return segs;
    }

    /**
     * A null title returns 0 and leaves edit_time alone; otherwise edit_time is stamped first,
     * then the title is written.
     */
    public long updateTitle(long rowId, String title) {
        ContentValues con = new ContentValues();
        if (title != null) {
            con.put("title", title);
        } else {
            return 0;
        }
        updateEditTime(rowId, timestampFormat.format(new Date()));
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * False both before open() and after close().
     */
    public boolean isOpen() {
        return (database != null && database.isOpen());
    }

    /**
     * Removes only the runs row, returning true when at least one row was deleted. deleteVideoFile
     * reads this row to find its file, so it must run before this.
     */
    public boolean deleteRunRow(long rowId) {
        return database.delete("runs", "_id=" + rowId, null) > 0;
    }

    /**
     * Stamps edit_time, then writes the temperature text as given, including null.
     */
    public int updateTemperature(long runId, String temperature) {
        ContentValues con = new ContentValues();
        con.put("temperature", temperature);
        updateEditTime(runId, timestampFormat.format(new Date()));
        return database.update("runs", con, "_id=" + runId, null);
    }

    /**
     * getWritableDatabase runs onCreate for a new file or onUpgrade when the stored version is
     * older, then this adapter is returned for chaining.
     */
    public RunDbAdapter open() {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing unless the video directory exists and holds at least one entry. The path is the
     * directory, then the row's video_path, then ".mp4". The matching MediaStore video entry is
     * removed before the file itself.
     */
    public void deleteVideoFile(long rowId) {
        File vidDir = new File(RunHolder.videoDirectory);
        if (vidDir.exists()) {
            File[] fList = vidDir.listFiles();
            if (fList != null && fList.length != 0) {
                RunHolder run = RunHolder.fromCursor(queryRunByIdNoImage(rowId));
                String videoPath = RunHolder.videoDirectory + run.getVideoPath() + ".mp4";
                File videoFile = new File(videoPath);
                if (videoFile.exists())
                {
                    ContentResolver resolver = context.getContentResolver();
                    Uri imageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    resolver.delete(imageUri, MediaStore.Video.Media.DATA + "=?", new String[]{videoPath});
                    videoFile.delete();
                }
            }
        }
    }

    public long updateVideoPath(long rowId, String videoPath) {
        ContentValues con = new ContentValues();
        if (videoPath != null) {
            con.put("video_path", videoPath);
        }
        // Returns the number of rows changed.
        return database.update("runs", con, "_id=" + rowId, null);
    }

    // -- Queries -- //

    public Cursor queryRunsByTrackId(long trackId){
        // Full rows for one track, in no set order because there is no ORDER BY.
        Cursor c = database.query("runs", columns, "track_id=" + trackId, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    public int updateWeather(long rowId, String weather) {
        ContentValues con = new ContentValues();
        con.put("weather", weather);
        updateEditTime(rowId, timestampFormat.format(new Date()));
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * Same rows as queryRunsByTrackId, without run_image.
     */
    public Cursor queryRunsByTrackIdNoImage(long trackId){
        Cursor c = database.query("runs", columnsWithoutImage, "track_id=" + trackId, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    public Cursor queryRunsByVehicleId(long vehicleId){
        // Full rows for one vehicle, in no set order.
        Cursor c = database.query("runs", columns, "vehicle_id=" + vehicleId, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Only the _id column, with the cursor moved to the first row if there is one.
     */
    public Cursor getRunIdsByTrackId(long trackId) {
        Cursor c = database.query("runs", new String[]{"_id"},
                "track_id=" + trackId, null, null, null, null, null);
        c.moveToFirst();
        return c;
    }

    public Cursor queryRunById(long rowId) {
        // _id is the primary key, so this returns at most one row.
        Cursor c = database.query(true, "runs", columns, "_id=" + rowId, null, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    public Cursor queryRunByIdNoImage(long rowId) {
        // The other methods here use this form with RunHolder.fromCursor, which avoids loading the
        // image.
        Cursor c = database.query(true, "runs", columnsWithoutImage, "_id=" + rowId, null, null, null, null, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    // -- Computed from stored location data -- //

    public long updateRunDuration(long rowId) {
        // The store is opened for a single read and closed before the runs row is touched.
        LocationDataStore store = new LocationDataStore(context);
        store.open();
        long duration = store.getDurationSeconds(rowId);
        store.close();
        // -1 from the store is passed back without writing anything.
        if (duration == -1) {
            return -1;
        }
        RunHolder run = RunHolder.fromCursor(queryRunByIdNoImage(rowId));
        // This changes only the local RunHolder; the row is changed by updateElapsedTime on the
        // next line.
        run.setElapsedTimeMs(duration);
        if (updateElapsedTime(rowId, duration) > 0){
            return duration;
        } else {
            return -1;
        }
    }

    public float updateRunLength(long rowId){
        // Same pattern as updateRunDuration, but the distance goes into length_meters.
        LocationDataStore store = new LocationDataStore(context);
        store.open();
        float distance = store.getDistance(rowId);
        store.close();
        // Exact float comparison with the store's -1 result.
        if (distance == -1) {
            return -1;
        }
        RunHolder run = RunHolder.fromCursor(queryRunByIdNoImage(rowId));
        run.setLengthMeters(distance);
        if (updateLengthMeters(rowId, distance) > 0){
            return distance;
        } else {
            return -1;
        }
    }

    public void updatePlaceFromService(long rowId) {
        LocationDataStore store = new LocationDataStore(context);
        store.open();
        // A null centre leaves place_lat_E7 and place_lon_E7 as they were.
        LatLng latLng = store.getCenter2(rowId);
        store.close();
        if (latLng != null) {
            this.updatePlace(rowId, latLng);
        }
    }

    public long clearGlobalIdentifiers(long rowId) {
        ContentValues con = new ContentValues();
        // global_identifier becomes an empty string while both URL columns become NULL;
        // export_time is left unchanged.
        con.put("global_identifier", "");
        con.putNull("global_url");
        con.putNull("short_url");
        return database.update("runs", con, "_id=" + rowId, null);
    }

    /**
     * Opens the database file data_manager_runs at schema version 22; a higher version number
     * sends existing files through onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "data_manager_runs", null, 22);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // datetimestamp, export_time and edit_time default to the insert time and title to a
            // fixed text, so inserts that leave them out still meet the NOT NULL rules.
            db.execSQL("create table runs (_id integer primary key autoincrement, track_id NUMBER, datetimestamp TEXT not null default CURRENT_TIMESTAMP, place_lat_E7 NUMBER, place_lon_E7 NUMBER, driver_id NUMBER, title TEXT not null default 'SunnyDay', note TEXT, video_path TEXT, favorite NUMBER, length_meters NUMBER, elapsed_time_milliseconds NUMBER, track_fastest_lap_ms NUMBER, track_laps_completed NUMBER, run_image BLOB, export_time TEXT not null default CURRENT_TIMESTAMP, edit_time TEXT not null default CURRENT_TIMESTAMP, run_mode NUMBER, global_identifier TEXT, global_url TEXT, short_url TEXT, user_device TEXT, track_name TEXT, location TEXT, weather TEXT, app_version TEXT, android_version NUMBER, temperature TEXT, vehicle_id NUMBER, video_mode NUMBER,  FOREIGN KEY (driver_id) REFERENCES user_data(_id));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            final int V17 = 17;
            // Only an old version of 17 takes the rebuild path; every other old version takes the
            // default branch.
            switch(oldVersion) {
                case V17:
                    Log.v("RunDbAdapter", "Upgrading from V17 to V18");
                    String tempCreate = "create table TEMPORARY_RUN_TABLE (_id integer primary key autoincrement, track_id NUMBER, datetimestamp TEXT not null default CURRENT_TIMESTAMP, place_lat_E7 NUMBER, place_lon_E7 NUMBER, driver_id NUMBER, title TEXT not null default 'SunnyDay', note TEXT, video_path TEXT, favorite NUMBER, length_meters NUMBER, elapsed_time_milliseconds NUMBER, track_fastest_lap_ms NUMBER, track_laps_completed NUMBER, run_image BLOB, export_time TEXT not null default CURRENT_TIMESTAMP, edit_time TEXT not null default CURRENT_TIMESTAMP, run_mode NUMBER, global_identifier TEXT, global_url TEXT, short_url TEXT, user_device TEXT, track_name TEXT, location TEXT, weather TEXT, app_version TEXT, android_version NUMBER, temperature TEXT, vehicle_id NUMBER, video_mode NUMBER,  FOREIGN KEY (driver_id) REFERENCES user_data(_id));";
                    String populateTemp = "insert into TEMPORARY_RUN_TABLE(_id integer primary key autoincrement, track_id NUMBER, datetimestamp TEXT not null default CURRENT_TIMESTAMP, place_lat_E7 NUMBER, place_lon_E7 NUMBER, driver_id NUMBER, title TEXT not null default 'SunnyDay', note TEXT, video_path TEXT, favorite NUMBER, length_meters NUMBER, elapsed_time_milliseconds NUMBER, track_fastest_lap_ms NUMBER, track_laps_completed NUMBER, run_image BLOB, export_time TEXT not null default CURRENT_TIMESTAMP, edit_time TEXT not null default CURRENT_TIMESTAMP, run_mode NUMBER, global_identifier TEXT, global_url TEXT, short_url TEXT, user_device TEXT, track_name TEXT, location TEXT, weather TEXT, app_version TEXT, android_version NUMBER, temperature TEXT, vehicle_id NUMBER, video_mode NUMBER,  FOREIGN KEY (driver_id) REFERENCES user_data(_id)) FROM runs;";
                    String drop = "drop table runs;";
                    String move = "alter table TEMPORARY_RUN_TABLE rename to runs;";
                    // The steps are joined in order: create a temporary table, fill it from runs,
                    // drop runs, then rename the temporary table to runs.
                    String fullCreate = tempCreate + populateTemp + drop + move;
                    db.execSQL(fullCreate);
                    break;
                default:
                    Log.w("RunDbAdapter", "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
                    // Any version other than 17 drops runs with all its rows and recreates it
                    // empty from onCreate.
                    db.execSQL("DROP TABLE IF EXISTS runs");
                    onCreate(db);
            }


        }
    }


}
