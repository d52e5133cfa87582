/*
 * Static helpers that read stored track locations and turn them into map PolylineOptions. Each
 * builder opens a store and gets a cursor, then wraps it in a CursorList that maps each row to a
 * LatLonSource. toPolylineOptions copies every point into a LatLng before the store is closed. A
 * query that throws gives null in place of a cursor or list.
 */
package com.melbevan.performance.android.experience.ui.tracks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.util.CursorList;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class MapPolylineBuilder {
    public static Cursor queryTrack(LocationDataStore locationDataStore, long n) {
        try {
            // An SQLException yields null instead of a cursor.
            return locationDataStore.queryFirst(n);
        }
        catch (SQLException exception) {
            return null;
        }
    }

    public static Cursor queryTrackPage(LocationDataStore locationDataStore, long n, int n2) {
        try {
            return locationDataStore.queryLatest(n, n2);
        }
        catch (SQLException exception) {
            return null;
        }
    }

    public static CursorList wrapTrackCursor(Cursor cursor) {
        // Each row is mapped through LocationDataStore.wrapCoordinates.
        return new CursorList<>(cursor, LocationDataStore::wrapCoordinates);
    }

    public static PolylineOptions buildTrackPolyline(Context context, long n) {
        LocationDataStore locationDataStore = new LocationDataStore(context);
        locationDataStore.open();
        // The polyline is fully built before close(), so every row is read while the store is
        // open.
        PolylineOptions polylineOptions = MapPolylineBuilder.buildPolylineFromCursor(MapPolylineBuilder.queryTrack(locationDataStore, n));
        locationDataStore.close();
        return polylineOptions;
    }

    public static PolylineOptions toPolylineOptions(List<ClosestLatLonFinder.LatLonSource> list) {
        PolylineOptions polylineOptions = new PolylineOptions();
        for (ClosestLatLonFinder.LatLonSource latLonSource : list) {
            // Points keep the list order, which becomes the drawing order of the line.
            polylineOptions.add(new LatLng(latLonSource.getLatitude(), latLonSource.getLongitude()));
        }
        return polylineOptions;
    }

    public static List<ClosestLatLonFinder.LatLonSource> queryTrackPoints(TrackCoordinatesDbAdapter trackCoordinatesDbAdapter, long l) {
        Log.d("MapPolylineBuilder", "trackId: " + l);
        try {
            Cursor cursor = trackCoordinatesDbAdapter.queryFirstForTrack(l);
            // Any exception while querying or wrapping is logged, and null is returned.
            return new CursorList<>(cursor, row -> TrackCoordinatesDbAdapter.fromCursor(row));
        }
        catch (Exception exception) {
            Log.w("MapPolylineBuilder", "error setting up CursorAsReadOnlyListOf...", (Throwable)exception);
            return null;
        }
    }

    public static PolylineOptions buildPointPolyline(Context context, long trackId) {
        TrackCoordinatesDbAdapter trackCoordinatesDbAdapter = new TrackCoordinatesDbAdapter(context);
        trackCoordinatesDbAdapter.open();
        PolylineOptions polylineOptions = MapPolylineBuilder.toPolylineOptions(MapPolylineBuilder.queryTrackPoints(trackCoordinatesDbAdapter, trackId));
        trackCoordinatesDbAdapter.close();
        return polylineOptions;
    }

    public static PolylineOptions buildPolylineFromCursor(Cursor cursor) {
        return MapPolylineBuilder.toPolylineOptions(MapPolylineBuilder.wrapTrackCursor(cursor));
    }
}
