package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Google Maps SDK GroundOverlay (Google Play services): an image laid on the map,
 * kept by the stand-in GoogleMap; remove() takes it off that map.
 */
public final class GroundOverlay {
    private final Collection<GroundOverlay> map;
    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay from the options as they are now; joins the map's list. */
    public GroundOverlay(GroundOverlayOptions options, Collection<GroundOverlay> map) {
        visible = options.visible;
        this.map = map;
        map.add(this);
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
