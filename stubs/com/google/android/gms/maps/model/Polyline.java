package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK Polyline (Google Play services): a line kept by the stand-in
 * GoogleMap; remove() takes it off that map.
 */
public final class Polyline {
    private final Collection<Polyline> map;
    private List<LatLng> points;
    private boolean visible;

    /** Made by GoogleMap.addPolyline from the options as they are now; joins the map's line list. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        points = new ArrayList<>(options.points);
        visible = options.visible;
        this.map = map;
        map.add(this);
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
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
