/*
 * Turns a cursor of tracks into TrackSummary entries that pair each track with its distance from a
 * given location, sorted on request. getRunsNearby walks every row and looks up each track's first
 * stored coordinate; sortedRunsNearby calls it and then orders the result. Both treat a location
 * whose latitude or longitude is exactly 0.0 as not yet loaded.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyRunFinder {

    public static List<TrackSummary> sortedRunsNearby(Cursor tracks, Location location, Context context) {
        // Get the tracks with their distance from the current location
        List<TrackSummary> runsNearby = getRunsNearby(tracks, location, context);

        // Sort the list if the location is loaded.
        if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            // Orders ascending by the value of getSpeed on each TrackSummary; otherwise the list
            // keeps cursor order.
            Collections.sort(runsNearby,
                    (runAndVideo1, runAndVideo2) -> runAndVideo1.getSpeed().compareTo(runAndVideo2.getSpeed())
            );
        }
        return runsNearby;
    }

    public static List<TrackSummary> getRunsNearby(Cursor tracks, Location location, Context context) {
        // Compute location distance from the current location
        List<TrackSummary> runsNearby = new ArrayList<>();
        // This loop moves the caller's cursor and leaves it on the last row. A fresh coordinates
        // adapter is opened and closed for each track.
        for (int index = 0; index < tracks.getCount(); index++) {
            tracks.moveToPosition(index);
            TrackMetadata track = TrackMetadata.fromCursor(tracks);
            long trackId = track.getId();

            // Find the initial location
            TrackCoordinatesDbAdapter coordinatesDb = new TrackCoordinatesDbAdapter(context);
            coordinatesDb.open();
            Cursor firstSample = coordinatesDb.queryFirstForTrack(trackId);

            // Compute the distance to the track's first coordinate
            if (firstSample.getCount() > 0) {
                Location trackLocation = new Location(LocationManager.GPS_PROVIDER);
                // Coordinates are stored as integer degrees times 10^7, so -377000000 becomes
                // -37.7.
                trackLocation.setLatitude((float) (firstSample.getInt(firstSample.getColumnIndex("latitude_e7")) / 10000000.0));
                trackLocation.setLongitude((float) (firstSample.getInt(firstSample.getColumnIndex("longitude_e7")) / 10000000.0));

                // Without a known location the distance is left at zero
                if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                    // distanceTo gives the distance between the two points in meters.
                    TrackSummary runAndVideo = new TrackSummary(track, location.distanceTo(trackLocation));
                    runsNearby.add(runAndVideo);
                } else {
                    TrackSummary runAndVideo = new TrackSummary(track, 0.0f);
                    runsNearby.add(runAndVideo);
                }

            }
            firstSample.close();
            coordinatesDb.close();
        }
        return runsNearby;
    }

}
