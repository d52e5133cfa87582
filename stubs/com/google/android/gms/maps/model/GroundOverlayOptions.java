package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps SDK GroundOverlayOptions (Google Play services): collects the image
 * and placement GoogleMap.addGroundOverlay makes a GroundOverlay of.
 */
public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng position;
    float width;
    float height = -1;
    float bearing;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    float zIndex;
    boolean visible = true;
    boolean clickable;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** Width (and height) in metres; without a height the image's aspect ratio decides it. */
    public GroundOverlayOptions position(LatLng location, float width) {
        return position(location, width, -1);
    }

    public GroundOverlayOptions position(LatLng location, float width, float height) {
        position = location;
        this.width = width;
        this.height = height;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public GroundOverlayOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
