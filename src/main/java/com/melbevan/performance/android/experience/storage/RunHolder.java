/*
 * Holds one run's stored fields as a plain mutable object that can be filled in three ways. The
 * no-argument constructor sets defaults. fromCursor copies whichever known columns a database row
 * carries over those defaults. fromResponse builds a holder from a downloaded RunRecord and
 * resolves the record's track identifier to a local track id. The full constructor routes every
 * value through the plain setters. hasVideo looks for a matching .mp4 under the shared
 * videoDirectory, loadStartTimeMicros lazily reads and caches the run's first accelerometer
 * timestamp, and close recycles the held Bitmap.
 */
package com.melbevan.performance.android.experience.storage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.webdata.RunRecord;

import java.io.Closeable;
import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Storage class for holding a database view over run data.
 */
public class RunHolder
    implements Closeable
{
    /**
     * Local database row id; it is -1 from the no-argument constructor and from fromResponse until
     * a real row id is set.
     */
    private long runId;
    /**
     * Local track id; -1 means no local track is linked, which is also what fromResponse leaves
     * when the track lookup finds nothing.
     */
    private long trackId;
    private String globalId;
    private String globalUrl;
    private String shortUrl;
    private Date dateTime;
    private int latitudeE7;
    private int longitudeE7;
    private String title;
    private long driverId;
    private String note;
    private String videoPath;
    private int favorite;
    /**
     * Bitmap decoded from the run_image blob by fromCursor; this holder owns it, and close()
     * recycles it.
     */
    private Bitmap runImage;
    private int runMode;
    private float lengthMeters;
    private long elapsedTimeMs;
    private int lapsCompleted;
    private int fastestLapMs;
    /**
     * Export and edit times are parsed with RunDbAdapter.timestampFormat by both factory methods;
     * on a parse failure they stay at construction time in fromCursor, or become the epoch in
     * fromResponse.
     */
    private Date exportTime;
    private Date editTime;
    private String deviceName;
    private String trackName;
    private String location;
    private String weather;
    private String appVersion;
    private String androidVersion;
    private String temperature;
    private long vehicleId;
    private int videoMode;

    /**
     * Evaluated once when the class loads. hasVideo concatenates it directly with videoPath, so
     * any path separator must already be part of one of them.
     */
    public static final String videoDirectory =
            DisplayFormatter.getPhotoDirectory();

    /**
     * Boxed so that null can mean "not loaded yet"; it is also still null after a load that found
     * no accelerometer sample, so such a lookup is repeated on the next call.
     */
    private Long startTimeMonotonicMicros;

    /**
     * Defaults are -1 for runId, trackId and driverId, 0 for vehicleId and the numeric stats,
     * empty strings for text, and the current time for each date; globalId is never assigned here,
     * so it stays null.
     */
    public RunHolder()
    {
        runId = -1L;
        trackId = -1L;
        // Each date reads the clock separately, so dateTime, exportTime and editTime can differ by
        // a few milliseconds.
        dateTime = Calendar.getInstance().getTime();
        latitudeE7 = 0;
        longitudeE7 = 0;
        title = "";
        driverId = -1L;
        note = "";
        videoPath = "";
        favorite = 0;
        runImage = null;
        runMode = 0;
        lengthMeters = 0;
        elapsedTimeMs = 0;
        lapsCompleted = 0;
        fastestLapMs = 0;
        exportTime = Calendar.getInstance().getTime();
        editTime = Calendar.getInstance().getTime();
        deviceName = "";
        trackName = "";
        location = "";
        weather = "";
        appVersion = "";
        // Defaults to the running device's release string; fromCursor overwrites it when the
        // android_version column exists.
        androidVersion = Build.VERSION.RELEASE;
        temperature = "";
        vehicleId = 0;
        globalUrl = null;
        shortUrl = null;
        videoMode = 0;
    }

    /**
     * Parameter order differs from field order (run_mode comes after fastestLapMs, and driver_id
     * comes after run_mode), and fromResponse passes its arguments by position, so reordering
     * parameters silently shifts values. startTimeMonotonicMicros is not set here and stays null.
     */
    RunHolder(
            long id,
            long t_id,
            Date dateTime,
            int latitudeE7, int longitudeE7,
            String title,
            String note,
            String video_path,
            int favorite, Bitmap runImage,
            float length_meters, long elapsed_time_ms,
            int lapsCompleted, int fastestLapMs,
            int run_mode,
            long driver_id,
            String globalId,
            String globalUrl,
            Date exportTime,
            Date editTime,
            String deviceName,
            String trackName,
            String location,
            String weather,
            String appVersion,
            String androidVersion,
            String temperature,
            long vehicleId,
            String shortUrl,
            int videoMode)
    {
        setRunId(id);
        setTrackId(t_id);
        setDateTime(dateTime);
        setLatitudeE7(latitudeE7);
        setLongitudeE7(longitudeE7);
        setTitle(title);
        setDriverId(driver_id);
        setNote(note);
        setVideoPath(video_path);
        setFavorite(favorite);
        setRunImage(runImage);
        setRunMode(run_mode);
        setGlobalId(globalId);
        setGlobalUrl(globalUrl);
        setShortUrl(shortUrl);
        setLengthMeters(length_meters);
        setElapsedTimeMs(elapsed_time_ms);
        setLapsCompleted(lapsCompleted);
        setFastestLapMs(fastestLapMs);
        setExportTime(exportTime);
        setEditTime(editTime);
        setDeviceName(deviceName);
        setTrackName(trackName);
        setLocation(location);
        setWeather(weather);
        setAppVersion(appVersion);
        setAndroidVersion(androidVersion);
        setTemperature(temperature);
        setVehicleId(vehicleId);
        setVideoMode(videoMode);
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position the cursor
     * first. A null cursor returns an all-default holder. Only _id is required. Every other column
     * that is absent (index -1) keeps the constructor default.
     */
    public static RunHolder fromCursor(Cursor cursor)
    {
        RunHolder run = new RunHolder();

        if(cursor == null)
        {
            return run;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException when _id is missing from the
        // projection, unlike the optional columns below.
        run.setRunId(cursor.getLong(
                cursor.getColumnIndexOrThrow("_id")
        ));

        // Any exception while reading or parsing the timestamp is caught and logged, and dateTime
        // keeps the construction time instead of aborting the whole row.
        int dateTimeColumn = cursor.getColumnIndex("datetimestamp");
        if(dateTimeColumn != -1)
        {
            try
            {
                Date dateTime = RunDbAdapter.timestampFormat.parse(
                        cursor.getString(dateTimeColumn)
                );

                run.setDateTime(dateTime);
            }
            catch(Exception e)
            {
                Log.e("RunHolder", "Invalid date format!");
                e.printStackTrace();
            }
        }

        int trackIdColumn = cursor.getColumnIndex("track_id");
        if(trackIdColumn != -1)
        {
            run.setTrackId(cursor.getLong(trackIdColumn));
        }

        int datetimestampColumn = cursor.getColumnIndex("datetimestamp");
        if(datetimestampColumn != -1)
        {
            run.setLatitudeE7(cursor.getInt(datetimestampColumn));
        }

        int longitudeColumn = cursor.getColumnIndex("place_lon_E7");
        if(longitudeColumn != -1)
        {
            run.setLongitudeE7(cursor.getInt(longitudeColumn));
        }

        // This is the last read that sets latitudeE7 in this method, so the place_lat_E7 value is
        // the one kept whenever that column is present.
        int latitideColumn = cursor.getColumnIndex("place_lat_E7");
        if(latitideColumn != -1)
        {
            run.setLatitudeE7(cursor.getInt(latitideColumn));
        }

        int driverColumn = cursor.getColumnIndex("driver_id");
        if(driverColumn != -1)
        {
            run.setDriverId(cursor.getLong(driverColumn));
        }

        // Cursor.getString returns null for an SQL NULL, so text fields can become null here,
        // replacing the empty-string defaults.
        int titleColumn = cursor.getColumnIndex("title");
        if(titleColumn != -1)
        {
            run.setTitle(cursor.getString(titleColumn));
        }

        int noteColumn = cursor.getColumnIndex("note");
        if(noteColumn != -1)
        {
            run.setNote(cursor.getString(noteColumn));
        }

        int videoColumn = cursor.getColumnIndex(
                "video_path"
        );
        if(videoColumn != -1)
        {
            run.setVideoPath(cursor.getString(videoColumn));
        }

        int favoriteColumn = cursor.getColumnIndex("favorite");
        if(favoriteColumn != -1)
        {
            run.setFavorite(cursor.getInt(favoriteColumn));
        }

        // A NULL blob leaves runImage null. decodeByteArray also returns null when the bytes are
        // not a decodable image, so callers must check getRunImage for null.
        int imageColumn = cursor.getColumnIndex("run_image");
        if(imageColumn != -1)
        {
            byte[] data = cursor.getBlob(imageColumn);
            if(data != null)
            {
                run.setRunImage(
                        BitmapFactory.decodeByteArray(data, 0, data.length)
                );
            }
        }

        int runModeColumn = cursor.getColumnIndex("run_mode");
        if(runModeColumn != -1)
        {
            run.setRunMode(cursor.getInt(runModeColumn));
        }

        int lengthColumn = cursor.getColumnIndex("length_meters");
        if(lengthColumn != -1)
        {
            run.setLengthMeters(cursor.getFloat(lengthColumn));
        }

        int durationColumn = cursor.getColumnIndex("elapsed_time_milliseconds");
        if(durationColumn != -1)
        {
            run.setElapsedTimeMs(cursor.getLong(durationColumn));
        }

        int lapsColumn = cursor.getColumnIndex("track_laps_completed");
        if(lapsColumn != -1)
        {
            run.setLapsCompleted(cursor.getInt(lapsColumn));
        }

        int fastestLapColumn = cursor.getColumnIndex("track_fastest_lap_ms");
        if(fastestLapColumn != -1)
        {
            run.setFastestLapMs(cursor.getInt(fastestLapColumn));
        }

        int globalIdColumn = cursor.getColumnIndex("global_identifier");
        if(globalIdColumn != -1)
        {
            run.setGlobalId(cursor.getString(globalIdColumn));
        }

        int globalUrlColumn = cursor.getColumnIndex("global_url");
        if(globalUrlColumn != -1)
        {
            run.setGlobalUrl(cursor.getString(globalUrlColumn));
        }

        int shortUrlColumn = cursor.getColumnIndex("short_url");
        if(shortUrlColumn != -1)
        {
            run.setShortUrl(cursor.getString(shortUrlColumn));
        }

        // Same pattern as datetimestamp: a bad or missing value is logged, and exportTime keeps
        // the construction time.
        int exportTimeColumn = cursor.getColumnIndex("export_time");
        if(exportTimeColumn != -1)
        {
            try
            {
                Date exportTime = RunDbAdapter.timestampFormat.parse(
                    cursor.getString(exportTimeColumn)
                );

                run.setExportTime(exportTime);
            }
            catch(Exception e)
            {
                Log.e("RunHolder", "Invalid date format!");
                e.printStackTrace();
            }
        }
        // Same pattern again for edit_time, with editTime left at construction time on failure.
        int editTimeColumn = cursor.getColumnIndex("edit_time");
        if(editTimeColumn != -1)
        {
            try
            {
                Date editTime = RunDbAdapter.timestampFormat.parse(
                    cursor.getString(editTimeColumn)
                );

                run.setEditTime(editTime);
            }
            catch(Exception e)
            {
                Log.e("RunHolder", "Invalid date format!");
                e.printStackTrace();
            }
        }
        int deviceNameColumn = cursor.getColumnIndex("user_device");
        if(deviceNameColumn != -1)
        {
            run.setDeviceName(cursor.getString(deviceNameColumn));
        }
        int trackNameColumn = cursor.getColumnIndex("track_name");
        if(trackNameColumn != -1)
        {
            run.setTrackName(cursor.getString(trackNameColumn));
        }
        int locationColumn = cursor.getColumnIndex("location");
        if(locationColumn != -1)
        {
            run.setLocation(cursor.getString(locationColumn));
        }

        int weatherColumn = cursor.getColumnIndex("weather");
        if(weatherColumn != -1)
        {
            run.setWeather(cursor.getString(weatherColumn));
        }

        int appVersionColumn = cursor.getColumnIndex("app_version");
        if(appVersionColumn != -1)
        {
            run.setAppVersion(cursor.getString(appVersionColumn));
        }

        int androidVersionColumn = cursor.getColumnIndex("android_version");
        if(androidVersionColumn != -1)
        {
            run.setAndroidVersion(cursor.getString(androidVersionColumn));
        }

        int temperatureColumn = cursor.getColumnIndex("temperature");
        if(temperatureColumn != -1)
        {
            run.setTemperature(cursor.getString(temperatureColumn));
        }

        // Read with getInt and widened to long, so values outside the int range would not
        // round-trip.
        int vehicleIdColumn = cursor.getColumnIndex("vehicle_id");
        if(vehicleIdColumn != -1)
        {
            run.setVehicleId(cursor.getInt(vehicleIdColumn));
        }

        int videoModeColumn = cursor.getColumnIndex("video_mode");
        if(videoModeColumn != -1)
        {
            run.setVideoMode(cursor.getInt(videoModeColumn));
        }

        return run;
    }

    /**
     * Maps a server record onto a new holder that has no local row (runId -1). Fields the record
     * lacks get fixed values: note "", no image, and zero length, elapsed time, laps and fastest
     * lap. Unparseable timestamps fall back to new Date(0), the epoch, rather than the current
     * time used by fromCursor.
     */
    public static RunHolder fromResponse(RunRecord record, Context ctx)
    {
        Date createdAt;
        try
        {
            // The creation time uses isoTimestampFormat, while export_time and edit_time below use
            // the local timestampFormat, so the two formats must not be swapped.
            createdAt = RunDbAdapter.isoTimestampFormat.parse(record.user_created_at);
        }
        catch(Exception e)
        {
            createdAt = new Date(0);
        }

        Date exportTime;
        try
        {
            exportTime = RunDbAdapter.timestampFormat.parse(record.export_time);
        }
        catch(Exception e)
        {
            exportTime = new Date(0);
        }

        Date editTime;
        try
        {
            editTime = RunDbAdapter.timestampFormat.parse(record.edit_time);
        }
        catch(Exception e)
        {
            editTime = new Date(0);
        }

        // The track database is touched only when track_id is non-empty. For example, a null or ""
        // track_id skips the lookup and leaves trackId at -1, as does a global identifier with no
        // local match.
        long trackId = -1L;
        if(record.track_id != null && !record.track_id.isEmpty())
        {
            TrackMetadataDbAdapter db = new TrackMetadataDbAdapter(ctx);

            db.open();

            Cursor cursor = db.findSingleByGlobalIdentifier(record.track_id);
            if(cursor.getCount() > 0)
            {
                TrackMetadata track = TrackMetadata.fromCursor(cursor);
                trackId = track.getId();
            }

            // The cursor and the adapter are both closed before returning, so each call opens and
            // releases its own connection.
            cursor.close();
            db.close();
        }

        // Arguments are positional: record.id becomes globalId and record.public_url becomes
        // globalUrl. The four zeros before run_mode are length, elapsed time, laps and fastest
        // lap.
        return new RunHolder(
                -1,
                trackId,
                createdAt,
                record.latitude_e7,
                record.longitude_e7,
                record.name,
                "",
                record.video_path,
                record.favorite,
                null,
                0,
                0,
                0,
                0,
                record.run_mode,
                record.driver_id,
                record.id,
                record.public_url,
                exportTime,
                editTime,
                record.device_name,
                record.track_name,
                record.location,
                record.weather,
                record.app_version,
                record.android_version,
                record.temperature,
                record.vehicle_id,
                record.short_url,
                record.video_mode);
    }

    public String getNote()
    {
        return note;
    }


    public Bitmap getRunImage()
    {
        return runImage;
    }

    public int getRunMode()
    {
        return runMode;
    }

    public String getShortUrl()
    {
        return shortUrl;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public String getTitle()
    {
        return title;
    }

    public long getTrackId()
    {
        return trackId;
    }

    public String getTrackName()
    {
        return trackName;
    }

    public long getVehicleId()
    {
        return vehicleId;
    }

    public int getVideoMode()
    {
        return videoMode;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public String getWeather()
    {
        return weather;
    }

    /**
     * Method to abstract whether a video is present for this run.
     */
    public boolean hasVideo()
    {
        // Only a null path returns false early. An empty path goes on to check for a file named
        // just ".mp4" in videoDirectory.
        if (videoPath == null)
        {
            return false;
        }
        else
        {
            File file = new File(videoDirectory);

            // The directory must exist and contain at least one entry before the specific file is
            // checked.
            if (file.exists() && file.listFiles().length != 0)
            {
                // For example, videoPath "run42" checks videoDirectory + "run42.mp4".
                String path = videoDirectory + videoPath + ".mp4";
                File videoFile = new File(path);
                if (videoFile.exists())
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Looks up the first accelerometer sample stored for this run's runId and caches its
     * timestamp, so later calls skip the database. Returns null when no sample exists; a holder
     * whose runId is still -1 queries for run -1.
     */
    public Long loadStartTimeMicros(final Context context)
    {
        if (startTimeMonotonicMicros == null)
        {
            AccelerometerDataDao dao = new AccelerometerDataDao(context);

            dao.open();

            AccelerometerData data = dao.findFirstByRun(getRunId());
            if (data != null)
            {
                startTimeMonotonicMicros = data.getTimestamp();
            }
        }

        return startTimeMonotonicMicros;
    }

    public void setLengthMeters(float lengthMeters)
    {
        this.lengthMeters = lengthMeters;
    }

    public void setFastestLapMs(int fastestLapMs)
    {
        this.fastestLapMs = fastestLapMs;
    }

    public void setRunImage(Bitmap runImage)
    {
        this.runImage = runImage;
    }


    public void setDateTime(Date dateTime)
    {
        this.dateTime = dateTime;
    }

    public void setFavorite(int favorite)
    {
        this.favorite = favorite;
    }

    public void setAndroidVersion(String androidVersion)
    {
        this.androidVersion = androidVersion;
    }

    public void setEditTime(Date editTime)
    {
        this.editTime = editTime;
    }

    public void setLapsCompleted(int lapsCompleted)
    {
        this.lapsCompleted = lapsCompleted;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public void setExportTime(Date exportTime)
    {
        this.exportTime = exportTime;
    }

    /**
     * Recycles the bitmap to free its pixel memory. The field still holds the recycled object, so
     * getRunImage returns it afterward, and it must not be drawn once closed.
     */
    @Override
    public void close() throws java.io.IOException
    {
        if(runImage != null)
        {
            runImage.recycle();
        }
    }

    public void setLatitudeE7(int latitudeE7)
    {
        this.latitudeE7 = latitudeE7;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public void setLongitudeE7(int longitudeE7)
    {
        this.longitudeE7 = longitudeE7;
    }

    public void setGlobalId(String globalId)
    {
        this.globalId = globalId;
    }

    public void setRunMode(int runMode)
    {
        this.runMode = runMode;
    }

    public void setGlobalUrl(String globalUrl)
    {
        this.globalUrl = globalUrl;
    }

    public void setVideoMode(int videoMode)
    {
        this.videoMode = videoMode;
    }

    public void setDriverId(long driverId)
    {
        this.driverId = driverId;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public void setElapsedTimeMs(long elapsedTimeMs)
    {
        this.elapsedTimeMs = elapsedTimeMs;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setRunId(long id)
    {
        this.runId = id;
    }

    public void setShortUrl(String shortUrl)
    {
        this.shortUrl = shortUrl;
    }

    public void setTrackId(long trackId)
    {
        this.trackId = trackId;
    }

    public void setTemperature(String temperature)
    {
        this.temperature = temperature;
    }

    public String getAndroidVersion()
    {
        return androidVersion;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setVehicleId(long vehicleId)
    {
        this.vehicleId = vehicleId;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setTrackName(String trackName)
    {
        this.trackName = trackName;
    }

    public Date getDateTime()
    {
        return dateTime;
    }

    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setWeather(String weather)
    {
        this.weather = weather;
    }

    /* Getter methods follow */
    public long getDriverId()
    {
        return driverId;
    }

    public Date getEditTime()
    {
        return editTime;
    }

    public long getElapsedTimeMs()
    {
        return elapsedTimeMs;
    }

    public Date getExportTime()
    {
        return exportTime;
    }

    public String getGlobalId()
    {
        return globalId;
    }

    public String getGlobalUrl()
    {
        return globalUrl;
    }

    public long getRunId()
    {
        return runId;
    }

    public int getFavorite()
    {
        return favorite;
    }

    public int getLatitudeE7()
    {
        return latitudeE7;
    }

    public float getLengthMeters()
    {
        return lengthMeters;
    }

    public String getLocation()
    {
        return location;
    }

    public int getLongitudeE7()
    {
        return longitudeE7;
    }

    /**
     * Lists every field, including the bitmap reference and the cached start time; the labels use
     * m-prefixed names that differ from the field names.
     */
    @Override
    public String toString()
    {
        return "RunHolder{" +
                "mId=" + runId +
                ", mTrackId=" + trackId +
                ", mGlobalId='" + globalId + '\'' +
                ", mGlobalUrl='" + globalUrl + '\'' +
                ", mShortUrl='" + shortUrl + '\'' +
                ", mDateTime=" + dateTime +
                ", mLatitude_e7=" + latitudeE7 +
                ", mLongitude_e7=" + longitudeE7 +
                ", mTitle='" + title + '\'' +
                ", mDriverId=" + driverId +
                ", mNote='" + note + '\'' +
                ", mVideoPath='" + videoPath + '\'' +
                ", mIsFavorite=" + favorite +
                ", mRunMode=" + runMode +
                ", mRunImage=" + runImage +
                ", mLengthMeters=" + lengthMeters +
                ", mElapsedTimeMs=" + elapsedTimeMs +
                ", mLapsCompleted=" + lapsCompleted +
                ", mFastestLapMs=" + fastestLapMs +
                ", mExportTime=" + exportTime +
                ", mEditTime=" + editTime +
                ", mDeviceName='" + deviceName + '\'' +
                ", mTrackName='" + trackName + '\'' +
                ", mLocation='" + location + '\'' +
                ", mWeather='" + weather + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mAndroidVersion='" + androidVersion + '\'' +
                ", mTemperature=" + temperature +
                ", mVehicleId=" + vehicleId +
                ", mVideoMode=" + videoMode +
                ", mStartTimeMonotonicMicroseconds=" + startTimeMonotonicMicros +
                '}';
    }
}
