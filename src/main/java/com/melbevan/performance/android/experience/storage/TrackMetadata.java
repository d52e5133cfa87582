/*
 * Holds the metadata of one track: local and cloud identity, links, name and note, a place
 * latitude and longitude as integers, start and finish lines as two LatLng points plus an angle
 * each, an overview image, and creation, edit and export times. Instances come from a database
 * cursor through fromCursor or from a cloud TrackRecord through fromProto. Both start from
 * defaults and parse dates with TrackMetadataDbAdapter's formats, falling back instead of failing
 * on a bad date. Line points travel as "lat,lon" text scaled by 1e7, read by parseLatLng and
 * written by formatLatLng.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melbevan.performance.android.experience.webdata.TrackRecord;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

/**
 * Simple Track Metadata Holder Object
 */
public class TrackMetadata {
    /**
     * Local row id; -1 by default and when built by fromProto.
     */
    private long id;
    private long fromRunId;
    private String name;
    private String note;
    private int latitudeE7;
    private int longitudeE7;
    /**
     * Creation time; the epoch when absent or unparsable.
     */
    private Date dateTime;
    private int lengthMeters;
    private int favorite;
    private Bitmap trackImage;
    private String globalUrl;
    private String shortUrl;
    private String globalIdentifier; // corresponding track id in the cloud
    private LatLng startPointA;
    private LatLng startPointB;
    private float startLineAngle;
    private LatLng finishPointA;
    private LatLng finishPointB;
    private float finishLineAngle;
    private String location;
    /**
     * Both times default to the moment of construction in fromCursor, but become the epoch in
     * fromProto when unparsable.
     */
    private Date exportTime;
    private Date editTime;

    /**
     * Defaults are what fromCursor leaves in place for any column missing from the cursor: epoch
     * dateTime, null start and finish points and image, and edit and export times taken from the
     * clock at construction.
     */
    public TrackMetadata() {
        id = -1;
        fromRunId = -1;
        name = "";
        note = "";
        latitudeE7 = -400 /*beyond the valid range such that it is obvious*/;
        longitudeE7 = -400 /*beyond the valid range such that it is obvious*/;
        dateTime = new Date(0);
        lengthMeters = 0;
        globalUrl = null;
        shortUrl = null;
        globalIdentifier = "";
        favorite = 0;
        startPointA = null;
        startPointB = null;
        startLineAngle = 0;
        finishPointA = null;
        finishPointB = null;
        finishLineAngle = 0;
        location = "";
        editTime = Calendar.getInstance().getTime();
        exportTime = Calendar.getInstance().getTime();
    }

    /**
     * Each argument goes through a plain setter, so no value is checked or converted here;
     * fromProto passes -1 as id and null as trackImage.
     */
    TrackMetadata(long id, Date dateTime, int latitudeE7, int longitudeE7, String name, String
            globalUrl, String note, String globalIdentifier, int fromRunId, int
            favorite, Bitmap trackImage, LatLng startPointA, LatLng startPointB, LatLng finishPointA, LatLng
            finishPointB, int lengthMeters, float
                          startLineAngle, float finishLineAngle, String location, Date editTime, Date exportTime, String shortUrl) {
        setId(id);
        setDateTime(dateTime);
        setLatitudeE7(latitudeE7);
        setLongitudeE7(longitudeE7);
        setName(name);
        setGlobalUrl(globalUrl);
        setShortUrl(shortUrl);
        setNote(note);
        setGlobalIdentifier(globalIdentifier);
        setFromRunId(fromRunId);
        setFavorite(favorite);
        setTrackImage(trackImage);
        setLengthMeters(lengthMeters);
        setStartPointA(startPointA);
        setStartPointB(startPointB);
        setFinishPointA(finishPointA);
        setFinishPointB(finishPointB);
        setStartLineAngle(startLineAngle);
        setFinishLineAngle(finishLineAngle);
        setLocation(location);
        setEditTime(editTime);
        setExportTime(exportTime);
    }

    public static TrackMetadata fromCursor(Cursor cursor) {
        TrackMetadata trackMetadata = new TrackMetadata();
        // _id is the one required column: getColumnIndexOrThrow throws IllegalArgumentException if
        // the cursor lacks it, while every column below is read only when getColumnIndex finds it.
        trackMetadata.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

        // columns that may not be queried
        int columnIndex;
        // Missing columns keep the no-arg defaults, so a projection holding only _id yields an
        // object with its id set and everything else defaulted.
        columnIndex = cursor.getColumnIndex("_runid");
        if (columnIndex != -1)
            trackMetadata.setFromRunId(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("title");
        if (columnIndex != -1)
            trackMetadata.setName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("note");
        if (columnIndex != -1)
            trackMetadata.setNote(cursor.getString(columnIndex));
        // Latitude and longitude are copied as raw integers with no scaling or range check.
        columnIndex = cursor.getColumnIndex("place_lat_E7");
        if (columnIndex != -1)
            trackMetadata.setLatitudeE7(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("place_lon_E7");
        if (columnIndex != -1)
            trackMetadata.setLongitudeE7(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("datetimestamp");
        if (columnIndex != -1) {
            // A null or unparsable value is caught and logged, leaving dateTime at the epoch
            // default.
            try {
                trackMetadata.setDateTime(TrackMetadataDbAdapter.dateFormat.parse(cursor.getString(columnIndex)));
            } catch (Exception pe) {
                android.util.Log.e("TrackMetadataHolder", "Invalid date format!", pe);
            }
        }
        columnIndex = cursor.getColumnIndex("global_url");
        if (columnIndex != -1)
            trackMetadata.setGlobalUrl(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("short_url");
        if (columnIndex != -1)
            trackMetadata.setShortUrl(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("global_identifier");
        if (columnIndex != -1)
            trackMetadata.setGlobalIdentifier(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("length_meters");
        if (columnIndex != -1)
            trackMetadata.setLengthMeters(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("favorite");
        if (columnIndex != -1)
            trackMetadata.setFavorite(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("overview_image");
        if (columnIndex != -1) {
            // only get the byte[], not the Bitmap!
            byte[] overviewByteArr = cursor.getBlob(columnIndex);
            // A null blob leaves the image null; bytes that BitmapFactory cannot decode also yield
            // null, since decodeByteArray returns null on failure.
            if (overviewByteArr != null) {
                // parse the byte[] into a Bitmap
                trackMetadata.setTrackImage(BitmapFactory.decodeByteArray(overviewByteArr, 0, overviewByteArr.length));
            }
        }
        // Stored as "lat,lon" text scaled by 1e7, e.g. "375000000,-1220000000" becomes
        // LatLng(37.5, -122.0); a null value gives a null point.
        columnIndex = cursor.getColumnIndex("start_lat_lon_point_a");
        if (columnIndex != -1)
            trackMetadata.setStartPointA(parseLatLng(cursor.getString(columnIndex), 1e7));
        columnIndex = cursor.getColumnIndex("start_lat_lon_point_b");
        if (columnIndex != -1)
            trackMetadata.setStartPointB(parseLatLng(cursor.getString(columnIndex), 1e7));
        columnIndex = cursor.getColumnIndex("finish_lat_lon_point_a");
        if (columnIndex != -1)
            trackMetadata.setFinishPointA(parseLatLng(cursor.getString(columnIndex), 1e7));
        columnIndex = cursor.getColumnIndex("finish_lat_lon_point_b");
        if (columnIndex != -1)
            trackMetadata.setFinishPointB(parseLatLng(cursor.getString(columnIndex), 1e7));
        columnIndex = cursor.getColumnIndex("start_line_crossing_angle");
        if (columnIndex != -1)
            trackMetadata.setStartLineAngle(cursor.getFloat(columnIndex));
        columnIndex = cursor.getColumnIndex("finish_line_crossing_angle");
        if (columnIndex != -1)
            trackMetadata.setFinishLineAngle(cursor.getFloat(columnIndex));
        columnIndex = cursor.getColumnIndex("location");
        if (columnIndex != -1)
            trackMetadata.setLocation(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("edit_time");
        if (columnIndex != -1) {
            Date editTime = null;
            // The local format is tried first; its failures are swallowed because the ISO format
            // is tried next.
            try {
                editTime = TrackMetadataDbAdapter.dateFormat.parse(cursor.getString(columnIndex));
            } catch (final Exception pe) {
                // do nothing
            }
            if (editTime == null) {
                // this can happen if we're getting this track from a cloud track!
                try {
                    editTime = TrackMetadataDbAdapter.isoDateFormat.parse(cursor.getString(columnIndex));
                } catch (Exception pe) {
                    android.util.Log.w("TrackMetadataHolder", "Invalid date format!", pe);
                }
            }
            // If neither format parsed, the construction-time default remains.
            if (editTime != null)
                trackMetadata.setEditTime(editTime);
        }
        columnIndex = cursor.getColumnIndex("export_time");
        if (columnIndex != -1) {
            // The outer catch handles failures other than parsing, such as a null string, which
            // parse rejects with NullPointerException; the inner catches handle only
            // ParseException so each format is tried in turn. If both fail, exportTime keeps its
            // construction-time default.
            try {
                String exportTimeStr = cursor.getString(columnIndex);
                try {
                    trackMetadata.setExportTime(TrackMetadataDbAdapter.dateFormat.parse(exportTimeStr));
                    android.util.Log.i("TrackMetadataHolder", "Success parsing using sDATE_FORMAT");
                } catch (ParseException e) {
                    android.util.Log.i("TrackMetadataHolder", "Invalid date format as sDATE_FORMAT, trying next format...", e);
                    try {
                        trackMetadata.setExportTime(TrackMetadataDbAdapter.isoDateFormat.parse(exportTimeStr));
                        android.util.Log.i("TrackMetadataHolder", "Success parsing using sDATE_FORMAT_CLOUD_TRACK");
                    } catch (ParseException e1) {
                        android.util.Log.w("TrackMetadataHolder", "Invalid date format as sDATE_FORMAT_CLOUD_TRACK!", e1);
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("TrackMetadataHolder", "Unknown error parsing export time date!", e);
            }
        }

        return trackMetadata;
    }

    /**
     * Export and edit times use the local format and the creation time the ISO format; any that
     * fails to parse becomes the epoch, not the current time the no-arg constructor uses. The
     * record's id becomes globalIdentifier, its public_url the globalUrl and its total distance
     * the length; the local id is -1 and no image is set.
     */
    public static TrackMetadata fromProto(TrackRecord trackRecord) {
        Date exportTime;
        try {
            exportTime = TrackMetadataDbAdapter.dateFormat.parse(trackRecord.export_time);
        } catch (Exception pe) {
            exportTime = new Date(0);
        }
        Date editTime;
        try {
            editTime = TrackMetadataDbAdapter.dateFormat.parse(trackRecord.edit_time);
        } catch (Exception pe) {
            editTime = new Date(0);
        }
        Date dateTime;
        try {
            dateTime = TrackMetadataDbAdapter.isoDateFormat.parse(trackRecord.user_created_at);
        } catch (Exception pe) {
            dateTime = new Date(0);
        }
        // A null point string in the record gives a null point; a malformed one throws out of
        // fromProto, since only the date parsing is guarded.
        LatLng startPointA = parseLatLng(trackRecord.start_point_a_e7, 1e7);
        LatLng startPointB = parseLatLng(trackRecord.start_point_b_e7, 1e7);
        LatLng finishPointA = parseLatLng(trackRecord.finish_point_a_e7, 1e7);
        LatLng finishPointB = parseLatLng(trackRecord.finish_point_b_e7, 1e7);
        // Argument order must match the constructor exactly: several neighbours share a type (the
        // four LatLng points, the two float angles, the Date values), so a swap would still
        // compile.
        return new TrackMetadata(-1L, dateTime, trackRecord.latitude_e7, trackRecord.longitude_e7, trackRecord.name, trackRecord.public_url, trackRecord.note, trackRecord.id, trackRecord.fromrunid, trackRecord.favorite, null, startPointA, startPointB, finishPointA, finishPointB, trackRecord.total_distance_meters, trackRecord.start_line_crossing_angle, trackRecord.finish_line_crossing_angle, trackRecord.location, editTime, exportTime, trackRecord.short_url);
    }

    /**
     * Splits at most three ways, so anything after the second comma stays in the ignored third
     * token; fewer than two tokens gives null. Values are divided by pow and then clamped, e.g.
     * "950000000,10" with pow 1e7 gives latitude 95.0 clamped to 90.0 and longitude 0.000001. A
     * non-numeric token makes Long.valueOf throw NumberFormatException, which reaches the caller.
     */
    private static LatLng parseLatLng(String latLng_e7, double pow) {
        if (latLng_e7 == null) return null;
        // e.g. "lat_e7,lon_e7" or "lat_e7,lon_e7,extra"
        String[] tokens = latLng_e7.split(",", 3);
        if (tokens.length < 2) return null;
        // clamp latitude and longitude to their valid ranges
        double latitude = Math.max(Math.min(Long.valueOf(tokens[0]) / pow, 90), -90);
        double longitude = Math.max(Math.min(Long.valueOf(tokens[1]) / pow, 180), -180);
        return new LatLng(latitude, longitude);
    }

    /**
     * The angle is in radians, as Math.cos and Math.sin take it; e.g. 0 gives (1, 0) and pi/2
     * gives roughly (0, 1).
     */
    public static Vector2D unitVector(double angle) {
        return new Vector2D(Math.cos(angle), Math.sin(angle));
    }

    /**
     * Inverse of parseLatLng with pow 1e7: each coordinate is multiplied by 10^7 and cast to long,
     * which truncates toward zero and drops digits past the seventh decimal, e.g. LatLng(37.5,
     * -122.0) gives "375000000,-1220000000"; null gives null.
     */
    public static String formatLatLng(LatLng latLng) {
        if (latLng == null) return null;
        return String.valueOf((long)(latLng.latitude * Math.pow(10, 7))) + "," + ((long)(latLng.longitude * Math.pow(10, 7)));
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setFinishLineAngle(float finishLineAngle) {
        this.finishLineAngle = finishLineAngle;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setFromRunId(long fromRunId) {
        this.fromRunId = fromRunId;
    }

    public void setTrackImage(Bitmap trackImage) {
        this.trackImage = trackImage;
    }

    public void setGlobalIdentifier(String globalIdentifier) {
        this.globalIdentifier = globalIdentifier;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Date getEditTime() {
        return editTime;
    }

    public void setStartLineAngle(float startLineAngle) {
        this.startLineAngle = startLineAngle;
    }

    public void setLatitudeE7(int latitudeE7) {
        this.latitudeE7 = latitudeE7;
    }
    public void setId(long value) {
        id = value;
    }

    public void setFinishPointA(LatLng finishPointA) {
        this.finishPointA = finishPointA;
    }

    public void setGlobalUrl(String globalUrl) {
        this.globalUrl = globalUrl;
    }

    public void setEditTime(Date editTime) {
        this.editTime = editTime;
    }

    public Date getExportTime() {
        return exportTime;
    }

    public void setLengthMeters(int value) {
        lengthMeters = value;
    }

    public void setFinishPointB(LatLng finishPointB) {
        this.finishPointB = finishPointB;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setExportTime(Date exportTime) {
        this.exportTime = exportTime;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setLongitudeE7(int longitudeE7) {
        this.longitudeE7 = longitudeE7;
    }

    public void setStartPointA(LatLng startPointA) {
        this.startPointA = startPointA;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getFinishLineAngle() {
        return finishLineAngle;
    }

    public void setStartPointB(LatLng startPointB) {
        this.startPointB = startPointB;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public LatLng getFinishPointA() {
        return finishPointA;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public LatLng getFinishPointB() {
        return finishPointB;
    }

    public long getFromRunId() {
        return fromRunId;
    }

    public String getGlobalIdentifier() {
        return globalIdentifier;
    }

    public String getGlobalUrl() {
        return globalUrl;
    }

    public long getId() {
        return id;
    }

    public int getLatitudeE7() {
        return latitudeE7;
    }

    public int getLengthMeters() {
        return lengthMeters;
    }

    public String getLocation() {
        return location;
    }

    public int getLongitudeE7() {
        return longitudeE7;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public float getStartLineAngle() {
        return startLineAngle;
    }

    public LatLng getStartPointA() {
        return startPointA;
    }

    @Override
    public String toString() {
        return "TrackMetadataHolder{" +
                "mId=" + id +
                ", mFromRunID=" + fromRunId +
                ", mName='" + name + '\'' +
                ", mNote='" + note + '\'' +
                ", mLatitude_e7=" + latitudeE7 +
                ", mLongitude_e7=" + longitudeE7 +
                ", mDateTime=" + dateTime +
                ", mLengthMeters=" + lengthMeters +
                ", mFavorite=" + favorite +
                ", mTrackImage=" + trackImage +
                ", mGlobalUrl='" + globalUrl + '\'' +
                ", mShortUrl='" + shortUrl + '\'' +
                ", mGlobalIdentifier='" + globalIdentifier + '\'' +
                ", mStartPointA=" + startPointA +
                ", mStartPointB=" + startPointB +
                ", mStartLineDirectionAngle=" + startLineAngle +
                ", mFinishPointA=" + finishPointA +
                ", mFinishPointB=" + finishPointB +
                ", mFinishLineDirectionAngle=" + finishLineAngle +
                ", mLocation='" + location + '\'' +
                ", mExportTime=" + exportTime +
                ", mEditTime=" + editTime +
                '}';
    }

    public LatLng getStartPointB() {
        return startPointB;
    }
    /**
     * Returns the same field as getLengthMeters.
     */
    public int getLengthInMeters() {
        return lengthMeters;
    }

    public Bitmap getTrackImage() {
        return trackImage;
    }

    /**
     * Compares the start line's two points with the finish line's, A with A and B with B; both
     * start points must be non-null since equals is called on them, and a line stored with its
     * points swapped compares as different.
     */
    public boolean isStartFinishSame() {
        return startPointA.equals(finishPointA) && startPointB.equals(finishPointB);
    }
}
