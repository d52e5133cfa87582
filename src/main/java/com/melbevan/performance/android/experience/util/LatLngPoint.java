/*
 * Each getter reads the wrapped LatLng's field at call time with no conversion; the point is kept
 * as given, so a null one fails only on the first read.
 */
package com.melbevan.performance.android.experience.util;

import com.google.android.gms.maps.model.LatLng;
import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;

/**
 * A LatLng as a point for ClosestLatLonFinder.
 */
public class LatLngPoint implements ClosestLatLonFinder.LatLonSource {
    private final LatLng point;

    public LatLngPoint(LatLng point) {
        this.point = point;
    }

    @Override
    public double getLongitude() {
        return point.longitude;
    }

    @Override
    public double getLatitude() {
        return point.latitude;
    }
}
