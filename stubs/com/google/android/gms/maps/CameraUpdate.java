package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps SDK CameraUpdate (Google Play services): a camera move, worked out
 * on Web Mercator world coordinates (256 dp around the world at zoom 0).
 */
public final class CameraUpdate {
    interface Move {
        /** The new camera from the current one and the map's size (width, height in dp). */
        CameraPosition apply(CameraPosition camera, float width, float height, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    static double worldX(LatLng point) {
        return (point.longitude + 180) / 360 * 256;
    }

    static double worldY(LatLng point) {
        double lat = Math.toRadians(point.latitude);
        return 128 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) * 128 / Math.PI;
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp((128 - y) * Math.PI / 128)) - Math.PI / 2), x / 256 * 360 - 180);
    }
}
