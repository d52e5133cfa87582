package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Google Maps SDK Marker (Google Play services): a marker kept by the stand-in
 * GoogleMap; remove() takes it off that map.
 */
public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private float rotation;
    private boolean visible;

    /** Made by GoogleMap.addMarker from the options as they are now; joins the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        position = options.position;
        rotation = options.rotation;
        visible = options.visible;
        this.map = map;
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The angle is only stored, with no getter and nothing drawn, unlike the SDK's marker, which
     * turns on the map.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
