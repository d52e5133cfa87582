/*
 * Adapts a Cursor's current row to a latitude and longitude source so rows can be scanned without
 * building holders.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;

/**
 * Enables Location Cursors to be consumed by the ClosestLatLonFinder.
 */
class LocationCursor implements ClosestLatLonFinder.LatLonSource {
    final Cursor cursor;

    LocationCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public double getLongitude() {
        // Column 3 is longitude_e7 in LocationDataStore.projection, and dividing by 1e7 gives
        // degrees.
        return cursor.getInt(3) / 1e7d;
    }

    @Override
    public double getLatitude() {
        return cursor.getInt(2) / 1e7d;
    }
}
