package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK CameraPosition (Google Play services): where the map's camera
 * points, a plain value.
 */
public final class CameraPosition {
    /**
     * With no equals, two positions holding the same values compare unequal here, unlike the Maps
     * SDK's CameraPosition.
     */
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
