package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps SDK GoogleMap (Google Play services, which renders the map and
 * cannot run here). It draws nothing: it keeps what the code adds and sets (polylines, markers,
 * ground overlays, camera, map type, style) and hands it back, moves the camera at once when told
 * (calling the camera change listener), and passes taps on its MapView to the map click listener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private float minZoom = 2;
    private float maxZoom = 21;
    private final int[] padding = new int[4];
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return new GroundOverlay(options, groundOverlays);
    }

    /** What the map holds now (stand-in accessors, the map draws nothing). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<GroundOverlay> getGroundOverlays() {
        return new ArrayList<>(groundOverlays);
    }

    /** Removes all polylines, markers and ground overlays. */
    public void clear() {
        polylines.clear();
        markers.clear();
        groundOverlays.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        float density = view.getResources().getDisplayMetrics().density;
        CameraPosition next = update.move.apply(camera, (view.getWidth() - padding[0] - padding[2]) / density,
                (view.getHeight() - padding[1] - padding[3]) / density, density);
        camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)), next.tilt, next.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Moves at once; there is no animation to wait for. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored, and onFinish runs before this method returns, whereas the Maps SDK
     * animates over the given time and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Camera moves finish at once, so no animation is ever running. */
    public void stopAnimation() {
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    /** Padding in pixels (left, top, right, bottom) that camera moves keep clear. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Keeps the style; returns false when its JSON is not a list of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        try {
            if (style != null) {
                new JSONArray(style.getJson());
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    /**
     * Only stores the flag, whereas the Maps SDK throws SecurityException when the app holds no
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Rendering switches: the stand-in renders nothing, so they have no effect. */
    public boolean setIndoorEnabled(boolean enabled) {
        return false;
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** A tap at view pixel (x, y): tells the click listener the point under it. */
    void onTap(PointF tap) {
        if (mapClickListener != null) {
            double scale = view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
            float cx = (view.getWidth() + padding[0] - padding[2]) / 2f;
            float cy = (view.getHeight() + padding[1] - padding[3]) / 2f;
            // Ignores the camera's bearing and tilt, so on a rotated or tilted camera the reported
            // point differs from the Maps SDK's projection.
            mapClickListener.onMapClick(CameraUpdate.fromWorld(CameraUpdate.worldX(camera.target) + (tap.x - cx) / scale,
                    CameraUpdate.worldY(camera.target) + (tap.y - cy) / scale));
        }
    }
}
