package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps SDK CameraUpdateFactory (Google Play services); needs no map
 * initialisation.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(latLng, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((c, w, h, d) -> new CameraPosition(c.target, c.zoom - 1, c.tilt, c.bearing));
    }

    /** Moves the camera by the given screen pixels. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((c, w, h, d) -> {
            double scale = d * Math.pow(2, c.zoom);
            return new CameraPosition(CameraUpdate.fromWorld(CameraUpdate.worldX(c.target) + xPixel / scale,
                    CameraUpdate.worldY(c.target) + yPixel / scale), c.zoom, c.tilt, c.bearing);
        });
    }

    /**
     * Centres the bounds and zooms so they fit the map less padding pixels on each side; while the
     * map has no size yet, only the centre moves.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // When the map has no size yet, this stub keeps the zoom and centres the bounds, whereas
        // the Maps SDK throws IllegalStateException for this update before the map has been laid
        // out.
        return new CameraUpdate((c, w, h, d) -> {
            double x0 = CameraUpdate.worldX(bounds.southwest);
            double x1 = CameraUpdate.worldX(bounds.northeast);
            double y0 = CameraUpdate.worldY(bounds.northeast);
            double y1 = CameraUpdate.worldY(bounds.southwest);
            float zoom = c.zoom;
            if (w > 0 && h > 0) {
                double fit = Math.min((w - 2 * padding / d) / (x1 - x0), (h - 2 * padding / d) / (y1 - y0));
                zoom = (float) (Math.log(fit) / Math.log(2));
            }
            return new CameraPosition(CameraUpdate.fromWorld((x0 + x1) / 2, (y0 + y1) / 2), zoom, c.tilt, c.bearing);
        });
    }
}
