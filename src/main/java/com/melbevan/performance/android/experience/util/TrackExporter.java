package com.melbevan.performance.android.experience.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.util.Log;

import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackCoordinateData;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.math3.geometry.euclidean.twod.Segment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrackExporter {

    /**
     * Use the information in the database to build a new Track from a recorded run. The id is
     * used to read the run's metadata and its coordinate data.
     *
     * @param sourceRunId id of the recorded run the track is built from
     * @param context
     * @return The trackId of the newly created track, or a negative number if there is an error
     *         (-1 on an exception, -2 if a track already exists for the run, -3 if no start or
     *         finish line was found).
     */
    public static long exportTrack(long sourceRunId, Context context) {
        // Nothing written through trackDb is kept unless setTransactionSuccessful is reached, so
        // the -2, -3 and exception paths roll back the inserted track row.
        TrackMetadataDbAdapter trackDb = new TrackMetadataDbAdapter(context);
        trackDb.open();
        trackDb.beginTransaction();
        long newTrackId = -1;
        try {
            // Get original metadata.
            RunDbAdapter runDb = new RunDbAdapter(context);
            runDb.open();
            // sourceRunId is used throughout: to load the run, to check for an existing track and
            // to read location data.
            RunHolder run = RunHolder.fromCursor(runDb.queryRunById(sourceRunId));
            runDb.close();

            // Check for duplicate entry.
            Cursor matches = trackDb.queryByRunId(sourceRunId);
            int countBefore = matches.getCount();
            matches.close();
            if (countBefore > 0) {
                // Bail.
                return -2;
            }

            // Create new entry.
            String date = TrackMetadataDbAdapter.dateFormat.format(run.getDateTime());
            Integer latE7 = run.getLatitudeE7();
            Integer lonE7 = run.getLongitudeE7();
            String recorded = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
            String note = run.getNote();
            Long runId = sourceRunId;
            Integer lapCount = 0;
            Bitmap image = run.getRunImage();
            String location = run.getLocation();
            String modified = TrackMetadataDbAdapter.dateFormat.format(new Date());
            // The exported stamp is set to epoch time 0, not to the current time.
            String exported = TrackMetadataDbAdapter.dateFormat.format(new Date(0));

            newTrackId = trackDb.insertTrack(date, latE7, lonE7, null, recorded, note, null, null, runId, lapCount, image, null, null, null, null, null, null, location, modified, exported, null);

            // Open the running car data source to extract the lap data from.
            LocationDataStore source = new LocationDataStore(context);
            source.open();
            Cursor cursor = source.queryFirst(sourceRunId);

            // Get the start and finish lines by finding stopped intervals.
            Pair<Segment, Float> startLine = TrackGeometry.getFirstCrossingLine(cursor);
            FinishLine line = new FinishLine();
            TrackGeometry.fillSegment(startLine, line);
            FinishLine finishLine = TrackGeometry.loadFirstSegment(cursor, line);

            // Returns -3 rather than newTrackId; the track row inserted above is rolled back
            // because the transaction is never marked successful.
            if (startLine == null || finishLine == null) {
                // Bail.
                return -3;
            }

            // The position loadFirstSegment leaves the cursor at is the number of points copied
            // below.
            int recordCount = cursor.getPosition();

            // Finish line is driven across after the last point. Find its lon/lat.
            LatLng finishPoint = null;
            long finishPointTime = -1;
            Pair<LatLng, Long> finish = TrackGeometry.findIntersection(cursor, line);
            if (finish != null) {
                finishPoint = finish.first;
                finishPointTime = finish.second;
            }

            // One extra slot holds the finish point.
            TrackCoordinateData[] dataPoints = new TrackCoordinateData[recordCount + 1];

            // Read every point from the dataStore that was recorded up to the point the runner
            // crosses the finish line.
            cursor.moveToFirst();
            for (int i = 0; i < recordCount; i++) {
                dataPoints[i] = LocationDataStore.readHolder(cursor).toRecord();
                cursor.moveToNext();
            }

            // Set the last point using what we found out before.
            if (finishPoint != null) {
                // Degrees are scaled by 1e7 and truncated toward zero, so 42.30012345 becomes
                // 423001234. The altitude comes from the previous point, which requires
                // recordCount of at least 1.
                dataPoints[recordCount] = new TrackCoordinateData(-1L, finishPointTime, (int) (finishPoint.latitude * 1e7), (int) (finishPoint.longitude * 1e7),
                    dataPoints[recordCount - 1].getAltitudeE2());
            } else {
                // No intersection was found: use the point at the cursor's position.
                dataPoints[recordCount] = LocationDataStore.readHolder(cursor).toRecord();
                cursor.moveToNext();
            }

            cursor.close();
            source.close();

            // Insert the data into the database.
            TrackCoordinatesDbAdapter trackCoordinatesDb = new TrackCoordinatesDbAdapter(context);
            trackCoordinatesDb.open();
            // This transaction commits on its own, before the outer track transaction is marked
            // successful.
            trackCoordinatesDb.beginTransaction();

            try {
                trackCoordinatesDb.insertAll(newTrackId, dataPoints);

                if (startLine != null) {
                    trackDb.updateStartLine(newTrackId, startLine.first, startLine.second);
                    Pair<Segment, Float> finishPair = new Pair<>(finishLine.toRegion(), finishLine.width);
                    trackDb.updateFinishLine(newTrackId, finishPair.first, finishPair.second);
                }

                trackCoordinatesDb.setTransactionSuccessful();
            } finally {
                trackCoordinatesDb.endTransaction();
                trackCoordinatesDb.close();
            }

            trackDb.setTransactionSuccessful();
            // Still inside the outer transaction, which commits only at endTransaction.
            trackDb.recomputeLength(newTrackId);
        } catch (Exception e) {
            Log.e("AutoRnTTrckExprtrV2", "Exception thrown while creating track...", e);
            // Any failure reports -1, and the outer transaction ends without success.
            newTrackId = -1;
        } finally {
            trackDb.endTransaction();
            trackDb.close();
        }

        return newTrackId;
    }
}
