package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.support.v4.util.Pair;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.util.FinishLine;
import com.melbevan.performance.android.experience.util.TrackGeometry;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import org.apache.commons.math3.geometry.euclidean.twod.Segment;

public class RouteMarkers {
    /**
     * Equatorial circumference of the earth in meters. With a 256-pixel world width at zoom 0,
     * pixels per meter is 2^zoom * 256 / this value.
     */
    private static int earthCircumference = 40075000; // meters.

    /**
     * Computes a zoom level at which the start and finish lines display comfortably on screen.
     * The current map zoom is converted to screen pixels per meter, scaled by the physical line
     * width, reduced by a breakpoint denominator picked from that width, and converted back to a
     * zoom step using log2.
     *
     * @param nativeDistance physical width in meters of the narrower of the start and finish lines.
     * @param map            map whose current camera zoom is used as the base.
     * @return zoom level to display start and finish lines comfortably without clipping the edges of the screen.
     */
    private static double zoomForSpacing(float nativeDistance, GoogleMap map) {
        // Screen pixels for every meter at the current zoom level.
        double pixelsPerMeter = Math.pow(2.0, map.getCameraPosition().zoom) * 256.0 / earthCircumference;
        // Width of the line in screen pixels.
        double screenPixels = pixelsPerMeter * nativeDistance;
        // Breakpoints by line width: up to 30 m uses 2, over 30 m up to 100 m uses 4, over 100 m
        // uses 6. The pixel and circumference terms cancel, so the result is currentZoom -
        // log2(denominator). For example, zoom 17 with a 50 m line gives 17 - 2 = 15. A zero width
        // divides 0 by 0 and yields NaN.
        int zoomBreakpointDenominator;
        if (nativeDistance > 30 && nativeDistance <= 100) {
            zoomBreakpointDenominator = 4;
        } else if (nativeDistance > 100){
            zoomBreakpointDenominator = 6;
        } else {
            zoomBreakpointDenominator = 2;
        }
        // Scale the screen width down by the denominator and convert it back to a world scale factor.
        double boundsOfTheUniverse = screenPixels / zoomBreakpointDenominator * earthCircumference / (nativeDistance * 256.0F);
        // Finally convert from the scale factor to a zoom level step.
        return Math.log(boundsOfTheUniverse) / Math.log(2.0);
    }

    /**
     * track configuration
     *
     * @param meta Expected to have StartPointA, StartPointB, FinishPointA, and FinishPointB.
     * @param map  Map whose current zoom is the base for the result.
     * @return Returns zoom level for use in a smooth animation passed into animateCamera().
     */
    public static double zoomForTrack(TrackMetadata meta, GoogleMap map) {

        // Location.distanceBetween writes the distance to index 0 and the bearings to indexes 1
        // and 2, so length 3 holds all results.
        float startDistanceMeters[] = new float[3];
        float finishDistanceMeters[] = new float[3];
        float realMeters = 0;

        // Any null start or finish point throws NullPointerException here, since its fields are
        // read directly.
        Location.distanceBetween(
                meta.getStartPointA().latitude,
                meta.getStartPointA().longitude,
                meta.getStartPointB().latitude,
                meta.getStartPointB().longitude,
                startDistanceMeters);

        Location.distanceBetween(
                meta.getFinishPointA().latitude,
                meta.getFinishPointA().longitude,
                meta.getFinishPointB().latitude,
                meta.getFinishPointB().longitude,
                finishDistanceMeters);

        // The narrower line picks the breakpoint. A narrower line never picks a larger
        // denominator, so it never zooms out more.
        realMeters = startDistanceMeters[0] < finishDistanceMeters[0]
                ? startDistanceMeters[0] : finishDistanceMeters[0];

        return zoomForSpacing(realMeters, map);
    }

    /**
     * segment configuration
     *
     * @param trackStartLoc  Start crossing-line.
     * @param trackFinishLoc Finish crossing-line.
     * @param map            Map whose current zoom is the base for the result.
     * @return Returns zoom level for use in a smooth animation passed into animateCamera().
     */
    public static double zoomForSegments(FinishLine trackStartLoc, FinishLine trackFinishLoc, GoogleMap map) {

        float finishDistanceMeters[] = new float[3];
        float startDistanceMeters[] = new float[3];
        float realMeters = 0;

        // trackStartLoc and trackFinishLoc and their start and finish points must be non-null, or
        // the field reads throw.
        Location.distanceBetween(
                trackStartLoc.start.latitude,
                trackStartLoc.start.longitude,
                trackStartLoc.finish.latitude,
                trackStartLoc.finish.longitude,
                startDistanceMeters);

        Location.distanceBetween(
                trackFinishLoc.start.latitude,
                trackFinishLoc.start.longitude,
                trackFinishLoc.finish.latitude,
                trackFinishLoc.finish.longitude,
                finishDistanceMeters);

        realMeters = startDistanceMeters[0] < finishDistanceMeters[0]
                ? startDistanceMeters[0] : finishDistanceMeters[0];

        return zoomForSpacing(realMeters, map);
    }

    /**
     * Great-circle distance in meters between the two points.
     */
    public static double distanceMeters(LatLng StartFinish, LatLng Cursor)
    {
        return SphericalUtil.computeDistanceBetween(StartFinish, Cursor);
    }

    public static Marker addFinishMarker(final Context context, final GoogleMap map, final long trackId)
    {
        // The adapter is opened only for this one query and closed after the marker is added.
        TrackMetadataDbAdapter adapter = new TrackMetadataDbAdapter(context);
        adapter.open();
        TrackMetadata meta = TrackMetadata.fromCursor(adapter.querySummaryById(trackId));
        final LatLng point1 = meta.getFinishPointA();
        final LatLng point2 = meta.getFinishPointB();
        Marker mark = null;
        // If either finish point is not stored, nothing is drawn and null is returned.
        if ((point1 != null) && (point2 != null)) {
            mark = addRouteMarker(context, map, new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude), R.drawable.hmi_drag_finishline);
        }
        adapter.close();
        return mark;
    }

    public static Marker addFinishMarkerForRun(final Context context, final GoogleMap map, final LocationDataStore store, long runId)
    {
        // Null when the run has no last crossing line; then nothing is drawn and null is returned.
        // Only line.first is used, as a Segment.
        Pair line = TrackGeometry.getLastCrossingLine(store.queryFirst(runId));
        Marker mark = null;
        if (line != null) {
            mark = addRouteMarker(context, map, new LatLng(((Segment) line.first).getStart().getY(), ((Segment) line.first).getStart().getX()), new LatLng(((Segment) line.first).getEnd().getY(), ((Segment) line.first).getEnd().getX()), R.drawable.hmi_drag_finishline);
        }
        return mark;
    }

    /**
     * Draws a flat icon centered on the midpoint of the line and rotated to the line's bearing.
     * Flat markers rotate and tilt with the map rather than facing the camera.
     */
    public static Marker addRouteMarker(final Context context, final GoogleMap map, LatLng startLoc, LatLng endLoc, int icon)
    {
        final BitmapFactory.Options formatOptions = new BitmapFactory.Options();
        formatOptions.inSampleSize = 1;
        Marker newOverlayMarker = map.addMarker(new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), icon)))
                .draggable(false)
                .rotation(bearing(startLoc, endLoc))
                .position(midpoint(startLoc, endLoc)) // Center the icon over the line
                .anchor(0.5f, 0.5f) // Anchor specifies the center of the icon
                .visible(true));
        return newOverlayMarker;
    }

    /**
     * Plain average of the raw degree values of both ends.
     */
    private static LatLng midpoint(LatLng startLoc, LatLng endLoc) {
        double latitude = (startLoc.latitude + endLoc.latitude) / 2;
        double longitude = (startLoc.longitude + endLoc.longitude) / 2;
        return new LatLng(latitude, longitude);
    }

    public static Marker addStartMarker(final Context context, final GoogleMap map, final long trackId)
    {
        TrackMetadataDbAdapter adapter = new TrackMetadataDbAdapter(context);
        adapter.open();
        TrackMetadata meta = TrackMetadata.fromCursor(adapter.querySummaryById(trackId));
        final LatLng point1 = meta.getStartPointA();
        final LatLng point2 = meta.getStartPointB();
        Marker mark = null;
        // The start marker is drawn only when both start points are stored; otherwise the method
        // returns null.
        if ((point1 != null) && (point2 != null)) {
            mark = addRouteMarker(context, map, new LatLng(point1.latitude, point1.longitude), new LatLng(point2.latitude, point2.longitude), R.drawable.hmi_drag_startline);
        }
        adapter.close();
        return mark;
    }

    public static Marker addStartMarkerForRun(final Context context, final GoogleMap map, final LocationDataStore store, long runId)
    {
        // Same as the finish variant, but uses the first crossing line of the run.
        Pair line = TrackGeometry.getFirstCrossingLine(store.queryFirst(runId));
        Marker mark = null;
        if (line != null) {
            mark = addRouteMarker(context, map, new LatLng(((Segment) line.first).getStart().getY(), ((Segment) line.first).getStart().getX()), new LatLng(((Segment) line.first).getEnd().getY(), ((Segment) line.first).getEnd().getX()), R.drawable.hmi_drag_startline);
        }
        return mark;
    }

    /**
     * Returns the marker rotation in degrees for the line between a and b.
     *
     * @param a One end of the line.
     * @param b Other end of the line.
     */
    private static float bearing(LatLng a, LatLng b) {
        // The points are ordered so x is never negative. asin then stays within -90..90 degrees,
        // and the result lies in 270..450. For example, (0,0) to (1,1) gives asin(1/sqrt 2) = 45
        // and a rotation of 315. Coincident points give 0/0, which is NaN.
        double x = (a.longitude > b.longitude) ? a.longitude - b.longitude : b.longitude - a.longitude;
        double y = (a.longitude > b.longitude) ? a.latitude - b.latitude : b.latitude - a.latitude;
        return (float)(360.0d - Math.asin(y / Math.sqrt(Math.pow(x, 2d) + Math.pow(y, 2d))) * (180d / Math.PI));
    }

    /**
     * Each call opens its own adapter, and the returned markers are discarded.
     */
    public static void addStartAndFinishMarkers(final Context context, final GoogleMap map, final long trackId) {
        addStartMarker(context, map, trackId);
        addFinishMarker(context, map, trackId);
    }

    public static void addStartAndFinishMarkersForRun(final Context context, final GoogleMap map, final LocationDataStore store, long runId)
    {
        // Both calls load the run locations from the store separately.
        addStartMarkerForRun(context, map, store, runId);
        addFinishMarkerForRun(context, map, store, runId);
    }
}
