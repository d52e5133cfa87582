/*
 * Manages the track_metadata table in its own SQLite database. It inserts tracks from single
 * fields or from a TrackMetadata model, updates small groups of columns, deletes rows and returns
 * cursors already moved to their first row. Cursors use either a summary projection or a full
 * projection that also carries the overview image. open() must run before any instance method that
 * touches the database. Length and duration read coordinates through a separately opened
 * TrackCoordinatesDbAdapter, using the metadata _id as the coordinate track id. Times are stored
 * as text formatted in GMT.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import com.melbevan.performance.android.experience.util.TrackGeometry;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;

public class TrackMetadataDbAdapter {

    /**
     * Same columns as fullProjection except overview_image, so list queries do not load image
     * blobs. The two orders match up to "favorite" and then shift by one, so code that reads by
     * index must know which projection produced the cursor.
     */
    private static final String[] summaryProjection = new String[] {
            "_id",
            "datetimestamp",
            "place_lat_E7",
            "place_lon_E7",
            "global_url",
            "short_url",
            "title",
            "note",
            "global_identifier",
            "length_meters",
            "_runid",
            "favorite",
            "start_lat_lon_point_a",
            "start_lat_lon_point_b",
            "finish_lat_lon_point_a",
            "finish_lat_lon_point_b",
            "start_line_crossing_angle",
            "finish_line_crossing_angle",
            "location",
            "edit_time",
            "export_time"
    };

    private static final String[] fullProjection = new String[] {
            "_id",
            "datetimestamp",
            "place_lat_E7",
            "place_lon_E7",
            "global_url",
            "short_url",
            "title",
            "note",
            "global_identifier",
            "length_meters",
            "_runid",
            "favorite",
            "overview_image",
            "start_lat_lon_point_a",
            "start_lat_lon_point_b",
            "finish_lat_lon_point_a",
            "finish_lat_lon_point_b",
            "start_line_crossing_angle",
            "finish_line_crossing_angle",
            "location",
            "edit_time",
            "export_time"
    };

    /**
     * Fixed to GMT, so stored text does not depend on the device time zone; the pattern keeps
     * milliseconds.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    /**
     * Same instant as dateFormat, with a literal 'T' between date and time and a literal 'Z'
     * suffix.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private final Context context;
    private TrackMetadataHelper helper;
    private SQLiteDatabase database;

    public TrackMetadataDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the number of rows changed, 0 when no track has this id.
     */
    private int updateLengthMeters(long rowId, int length) {
        ContentValues values = new ContentValues();

        values.put("length_meters", length);

        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    /**
     * Each null argument leaves its column out of the insert, so the table defaults apply: title
     * becomes 'SunnyDay', datetimestamp becomes CURRENT_TIMESTAMP, and the other columns stay
     * NULL. The database is passed in explicitly rather than taken from an instance. Returns the
     * new row id, or -1 if SQLite rejects the row.
     */
    public static long insertTrack(SQLiteDatabase db, String dateTime, Integer placeLat_e7, Integer placeLon_e7, String globalUrl, String title, String note, String globalIdentifier, Integer lengthMeters, Long fromRunId, Integer favorite, Bitmap overviewImage, String startPointA, String startPointB, String finishPointA, String finishPointB, Float startLineAngle, Float finishLineAngle, String location, String editTime, String exportTime, String shortUrl) {
        ContentValues values = new ContentValues();

        //insert values
        if (fromRunId != null) values.put("_runid", fromRunId);
        if (title != null) values.put("title", title);
        if (note != null) values.put("note", note);

        if (placeLat_e7 != null) values.put("place_lat_E7", placeLat_e7);
        if (placeLon_e7 != null) values.put("place_lon_E7", placeLon_e7);
        if (dateTime != null) values.put("datetimestamp", dateTime);
        if (lengthMeters != null) values.put("length_meters", lengthMeters);

        if (globalUrl != null) values.put("global_url", globalUrl);
        if (shortUrl != null) values.put("short_url", shortUrl);
        if (globalIdentifier != null) values.put("global_identifier", globalIdentifier);
        if (favorite != null) values.put("favorite", favorite);
        // The image is stored as PNG bytes from compressBitmap.
        if (overviewImage != null) values.put("overview_image", compressBitmap(overviewImage));

        if (startPointA != null) values.put("start_lat_lon_point_a", startPointA);
        if (startPointB != null) values.put("start_lat_lon_point_b", startPointB);

        if (finishPointA != null) values.put("finish_lat_lon_point_a", finishPointA);
        if (finishPointB != null) values.put("finish_lat_lon_point_b", finishPointB);

        if (startLineAngle != null) values.put("start_line_crossing_angle", startLineAngle);
        if (finishLineAngle != null) values.put("finish_line_crossing_angle", finishLineAngle);

        if (location != null) values.put("location", location);
        if (exportTime != null) values.put("export_time", exportTime);
        if (editTime != null) values.put("edit_time", editTime);

        return db.insert("track_metadata", null, values);
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, stream);
        return stream.toByteArray();
    }

    /**
     * rowId serves both as the coordinate track id and as the metadata _id. computeLength gets a
     * cursor already moved to the first coordinate. A result of -1 from it writes nothing.
     * Otherwise the length is written, and -1 is also returned when no metadata row matched the
     * id.
     */
    public int updateLengthFromCoordinates(long rowId, TrackCoordinatesDbAdapter coordinateAdapter) {
        int lengthMeters = TrackGeometry.computeLength(coordinateAdapter.queryFirstForTrack(rowId));
        if (lengthMeters == -1) {
            return -1;
        }

        TrackMetadata.fromCursor(querySummaryById(rowId)).setLengthMeters(lengthMeters);
        if (updateLengthMeters(rowId, lengthMeters) <= 0) {
            return -1;
        }
        return lengthMeters;
    }

    /**
     * Opens its own coordinate adapter, and the finally block closes the cursor and that adapter
     * on every return path. Fewer than two coordinates gives -1. Otherwise it takes the last row's
     * timestamp minus the first row's, divides by 1000 and rounds. Example: 1000 and 62500 give
     * 61500 / 1000.0 = 61.5, which rounds to 62. Which rows count as first and last follows the
     * unordered query.
     */
    public long getDurationSeconds(long rowId) {
        TrackCoordinatesDbAdapter coordAdap = new TrackCoordinatesDbAdapter(this.context);
        coordAdap.open();
        Cursor firstCursor = null;
        try {
            // Get the starting time stamp.
            firstCursor = coordAdap.queryFirstForTrack(rowId);
            firstCursor.moveToFirst();
            if (firstCursor.getCount() < 2) {
                return -1;
            }

            // Read the first timestamp.
            long startTimestamp =
                    firstCursor.getLong(firstCursor.getColumnIndex("timestamp"));

            if (!firstCursor.moveToLast()) {
                return -1;
            }

            // Subtract the two.
            return Math.round((firstCursor.getLong(firstCursor.getColumnIndex("timestamp")) - startTimestamp) / 1000.0);
        } finally {
            if (firstCursor != null) {
                firstCursor.close();
            }
            coordAdap.close();
        }
    }

    /**
     * Replaces the stored image with the PNG bytes of the new bitmap and returns the number of
     * rows changed.
     */
    public long updateOverviewImage(long rowId, Bitmap overviewImage) {
        ContentValues values = new ContentValues();

        //update values
        values.put("overview_image", compressBitmap(overviewImage));
        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    /**
     * A null location puts nothing into the values, so the location column is not written.
     */
    public long updateLocation(long rowId, String location) {
        ContentValues values = new ContentValues();

        //update values
        if (location != null) values.put("location", location);
        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    /**
     * All five columns are written only when globalURL is non-null; a null globalId, shortUrl or
     * dateTime then stores NULL. The same dateTime goes into both export_time and edit_time.
     */
    public long updateShareInfo(long rowId, String globalId, String globalURL, String dateTime, String shortUrl) {
        ContentValues values = new ContentValues();

        //update values
        if (globalURL != null) {
            values.put("global_identifier", globalId);
            values.put("global_url", globalURL);
            values.put("short_url", shortUrl);
            values.put("export_time", dateTime);
            values.put("edit_time", dateTime);
        }
        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    /**
     * Export and edit times are formatted with dateFormat; when the formatter throws for the
     * value, the value's toString text is stored instead. The track date has no such fallback.
     * Favorite and overview image are passed as null, so those columns stay NULL.
     */
    public long insertTrackFromModel(TrackMetadata track) {
        String exportTime;
        try {
            exportTime = dateFormat.format(track.getExportTime());
        }
        catch (Exception e) {
            exportTime = track.getExportTime().toString();
        }

        String editTime;
        try {
            editTime = dateFormat.format(track.getEditTime());
        }
        catch (Exception e) {
            editTime = track.getEditTime().toString();
        }

        return insertTrack(
                dateFormat.format(track.getDateTime()),
                track.getLatitudeE7(),
                track.getLongitudeE7(),
                track.getGlobalUrl(),
                track.getName(),
                track.getNote(),
                track.getGlobalIdentifier(),
                track.getLengthMeters(),
                track.getFromRunId(),
                null,
                null,
                TrackGeometry.toCoordinateString(track.getStartPointA()),
                TrackGeometry.toCoordinateString(track.getStartPointB()),
                TrackGeometry.toCoordinateString(track.getFinishPointA()),
                TrackGeometry.toCoordinateString(track.getFinishPointB()),
                track.getStartLineAngle(),
                track.getFinishLineAngle(),
                track.getLocation(),
                editTime,
                exportTime,
                track.getShortUrl()
        );
    }

    /**
     * Delegates to the static insertTrack with this adapter's open database.
     */
    public long insertTrack(String dateTime, Integer placeLat_e7, Integer placeLon_e7, String globalUrl, String title, String note, String globalIdentifier, Integer lengthMeters, Long fromRunId, Integer favorite, Bitmap overviewImage, String startPointA, String startPointB, String finishPointA, String finishPointB, Float startLineAngle, Float finishLineAngle, String location, String editTime, String exportTime, String shortUrl) {
        return insertTrack(database,
                dateTime,
                placeLat_e7,
                placeLon_e7,
                globalUrl,
                title,
                note,
                globalIdentifier,
                lengthMeters,
                fromRunId,
                favorite,
                overviewImage,
                startPointA,
                startPointB,
                finishPointA,
                finishPointB,
                startLineAngle,
                finishLineAngle,
                location,
                editTime,
                exportTime,
                shortUrl);
    }

    /**
     * The identifier is bound through "?", so its text is not part of the SQL string. The full
     * projection returns the overview image too.
     */
    public Cursor findByGlobalIdentifier(String globalIdentifier) {
        Cursor result = database.query(true, "track_metadata", fullProjection, "global_identifier = ?", new String[]{globalIdentifier}, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    /**
     * Ordering by "favorite" ignores sort and lists favorites first, then the newest
     * datetimestamp. Any other value is joined to sort as "orderBy sort", for example "title ASC",
     * so both must form a valid ORDER BY clause.
     */
    public Cursor queryTracksOrdered(String orderBy, String sort) {
        Cursor result;
        if (StringUtils.equals(orderBy, "favorite")) {
            result = database.query("track_metadata", summaryProjection, null, null, null, null, "favorite DESC, datetimestamp DESC");
        } else {
            result = database.query("track_metadata", summaryProjection, null, null, null, null, orderBy + " " + sort);
        }

        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    /**
     * The caller must pair this with setTransactionSuccessful and endTransaction; endTransaction
     * alone rolls the work back.
     */
    public void beginTransaction() {
        database.beginTransactionNonExclusive();
    }

    /**
     * Stores both segment endpoints as coordinate strings and the heading as the crossing angle.
     * Returns true only if a row with this id was updated.
     */
    public boolean updateFinishLine(long rowId, Segment finishLine, float heading) {
        ContentValues initialValues = new ContentValues();

        // Add the new values.
        initialValues.put("finish_lat_lon_point_a", TrackGeometry.toCoordinateString(finishLine.getStart()));
        initialValues.put("finish_lat_lon_point_b", TrackGeometry.toCoordinateString(finishLine.getEnd()));
        initialValues.put("finish_line_crossing_angle", heading);

        return this.database.update("track_metadata", initialValues, "_id=" + rowId, null) > 0;
    }

    public long updateTitle(long rowId, String title) {
        ContentValues values = new ContentValues();

        //update values
        if (title != null) values.put("title", title);

        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    /**
     * Runs the same query as findByGlobalIdentifier and moves to the first row without a null
     * check.
     */
    public Cursor findSingleByGlobalIdentifier(String globalIdentifier) {
        Cursor result = database.query(true, "track_metadata", fullProjection, "global_identifier= ?", new String[]{globalIdentifier}, null, null, null, null);
        result.moveToFirst();
        return result;
    }

    public void close() {
        helper.close();
    }

    /**
     * True only if a row with this id was removed.
     */
    public boolean deleteTrack(long rowId) {
        return database.delete("track_metadata", "_id=" + rowId, null) > 0;
    }

    /**
     * Mirrors updateFinishLine for the start-line columns.
     */
    public boolean updateStartLine(long rowId, Segment startLine, float heading) {
        ContentValues initialValues = new ContentValues();

        // Add the new values.
        initialValues.put("start_lat_lon_point_a", TrackGeometry.toCoordinateString(startLine.getStart()));
        initialValues.put("start_lat_lon_point_b", TrackGeometry.toCoordinateString(startLine.getEnd()));
        initialValues.put("start_line_crossing_angle", heading);

        return this.database.update("track_metadata", initialValues, "_id=" + rowId, null) > 0;
    }

    /**
     * Filters on the _runid column, not on the track's own _id.
     */
    public Cursor queryByRunId(long trackSessionId) {
        Cursor result = database.query(true, "track_metadata", summaryProjection, "_runid=" + trackSessionId, null, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public Cursor queryAll() {
        Cursor result = database.query("track_metadata", summaryProjection, null, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    public Cursor queryById(long rowId) {
        Cursor result = database.query(true, "track_metadata", fullProjection, "_id=" + rowId, null, null, null, null, null);
        if (result != null) {
            result.moveToFirst();
        }
        return result;
    }

    /**
     * Returns the summary projection for one row, moved to the first row, so the overview image is
     * not loaded.
     */
    public Cursor querySummaryById(long rowId) {
        Cursor result = database.query(true, "track_metadata", summaryProjection, "_id=" + rowId, null, null, null, null, null);
        result.moveToFirst();
        return result;
    }

    /**
     * False before open() has run, because the database field is still null then.
     */
    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * Opens a coordinate adapter for this one computation and closes it afterwards. The returned
     * length, or -1, comes straight from updateLengthFromCoordinates.
     */
    public int recomputeLength(long trackId) {
        TrackCoordinatesDbAdapter coordinateAdapter = new TrackCoordinatesDbAdapter(this.context);
        coordinateAdapter.open();

        int lengthMeters = updateLengthFromCoordinates(trackId, coordinateAdapter);
        coordinateAdapter.close();
        return lengthMeters;
    }

    /**
     * Each call builds a new helper and replaces the database field.
     */
    public TrackMetadataDbAdapter open() {
        helper = new TrackMetadataHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    /**
     * global_identifier becomes an empty string rather than NULL, while the URLs become NULL.
     * export_time and edit_time are left as they were.
     */
    public long clearShareInfo(long rowId) {
        ContentValues values = new ContentValues();

        values.put("global_identifier", "");
        values.putNull("global_url");
        values.putNull("short_url");

        return database.update("track_metadata", values, "_id=" + rowId, null);
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    private static class TrackMetadataHelper extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 13;
        private static final String DATABASE_NAME = "data_manager_track_metadata";
        /**
         * datetimestamp defaults to SQLite's CURRENT_TIMESTAMP, UTC text without milliseconds,
         * while dateFormat writes milliseconds; title falls back to 'SunnyDay' when no title is
         * inserted.
         */
        private static final String DATABASE_CREATE =
                "create table track_metadata (" +
                        "_id integer primary key autoincrement, " +
                        "_runid NUMBER, " +
                        "title TEXT not null default 'SunnyDay', " +
                        "note TEXT, " +
                        "place_lat_E7 NUMBER, " +
                        "place_lon_E7 NUMBER, " +
                        "datetimestamp TEXT not null default CURRENT_TIMESTAMP, " +
                        "length_meters NUMBER, " +
                        "global_url TEXT, " +
                        "short_url TEXT, " +
                        "global_identifier TEXT, " +
                        "favorite NUMBER, " +
                        "overview_image BLOB, " +
                        "start_lat_lon_point_a TEXT, " +
                        "start_lat_lon_point_b TEXT, " +
                        "finish_lat_lon_point_a TEXT, " +
                        "finish_lat_lon_point_b TEXT, " +
                        "start_line_crossing_angle NUMBER, " +
                        "finish_line_crossing_angle NUMBER, " +
                        "location TEXT, " +
                        "edit_time TEXT, " +
                        "export_time TEXT" +
                        ");";

        TrackMetadataHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("TrackMetadataDbAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Any version change discards every stored track, including images and share info,
            // before the table is recreated.
            db.execSQL("DROP TABLE IF EXISTS track_metadata");
            onCreate(db);
        }

    }
}
