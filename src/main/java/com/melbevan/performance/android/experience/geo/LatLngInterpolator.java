package com.melbevan.performance.android.experience.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Linear location interpolator.
 */
public class LatLngInterpolator{


    // last interpolated value
    private static LatLng cachedLatLng;


    /**
     * Linear example: latitudes 10 and 20 at 0.25 give 12.5. An out-of-range fraction is held at
     * the nearer of the given endpoints.
     */
    public static LatLng interpolate(LatLng a, LatLng b, double fraction){
        if (fraction > 1.0 || fraction < 0.0){
            fraction = fraction > 1.0 ? 1.0 : 0.0;
        }
        double lat, lng;
        lat = (b.latitude - a.latitude) * fraction + a.latitude;
        lng = (b.longitude - a.longitude) * fraction + a.longitude;
        cachedLatLng = new LatLng(lat, lng);
        return cachedLatLng;

    }
}
