package com.melbevan.performance.android.experience.ui.tracks;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Trace;
import android.util.Pair;

import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

import org.apache.commons.lang3.tuple.Triple;

import java.util.Deque;
import java.util.Iterator;

/**
 * Replay and render methods are synchronized on the recorder, so only one of them runs at a time.
 * The live sample methods are not synchronized and share the same projector.
 */
public class TrackRecorder {

    // Projects location samples into a track path and draws it, together with the car, ghost,
    // start line and finish line markers, onto a GeneratedTrackView.
    // Also replays stored runs and tracks and renders their bitmaps.

    private final String tag = "TrackRecorderV2";

    private GeneratedTrackView view;
    private TrackPathProjector pathBuffer;
    private Triple<Double, Integer, Integer> distanceMarker;
    private LocationDataHolder.LocationPoint startFix;
    private LocationDataHolder.LocationPoint endFix;
    private LocationDataHolder currentSample;
    private LocationDataHolder nextSample;

    public TrackRecorder(GeneratedTrackView view) {
        this(view, false);
    }

    /**
     * The view must be set before reset(), because reset() sizes the projector from the view's
     * available width and height.
     */
    public TrackRecorder(GeneratedTrackView view, boolean useBitmap) {
        this.view = view;
        currentSample = new LocationDataHolder();
        nextSample = new LocationDataHolder();
        reset();
        this.view.flipBuffers(useBitmap);
    }

    /**
     * Java's % keeps the dividend's sign, hence the extra +360. For -90: -90 % 360 = -90, then
     * (-90 + 360) % 360 = 270.
     */
    private float normalizeAngle(float inputAngle) {
        // Takes an inputAngle and returns and equivalent angle in the range from 0..360
        return (inputAngle % 360 + 360) % 360;
    }

    /**
     * Returns true only once the projector is initialized. The first valid sample becomes the
     * start fix and the next valid one the end fix. Both go to initialize() rather than to the
     * path-adding calls. Invalid samples are dropped until the pair is complete.
     */
    private boolean acceptFix(LocationDataHolder.LocationPoint sample, boolean useBitmap) {
        if(pathBuffer.isInitialized()) return true;
        if(startFix == null) {
            if(TrackPathProjector.isValidCoordinate(sample))
                startFix = sample;
            return false;
        }
        if(endFix == null)
            if(TrackPathProjector.isValidCoordinate(sample))
                endFix = sample;
        // This is reached once, when the second valid sample completes the pair and the first path
        // is drawn.
        if(startFix != null && endFix != null) {
            pathBuffer.initialize(startFix, endFix);
            redrawPath();
            view.flipBuffers(useBitmap);
        }
        return false;
    }

    /**
     * An interrupt does not end the wait. sleep clears the interrupt flag and polling resumes.
     */
    private void waitForRedraw() {
        //  Block until the scene buffers are flipped... Use for synchronous programming.
        while(view.isDirty())
            try { Thread.sleep(1, 0); } catch(InterruptedException ex) { ex.printStackTrace(); }
    }

    private void updateArrow() {
        // Calculate the bearing of the start line using the first two points
        double startOffsetX=0d, startOffsetY=0d, finishOffsetX=0d, finishOffsetY=0d;
        // Needs at least two projected points; next() throws NoSuchElementException otherwise.
        Iterator iterator = pathBuffer.getProjectedPoints().iterator();
        TrackPathProjector.ProjectedPoint point1 = (TrackPathProjector.ProjectedPoint)iterator.next();
        TrackPathProjector.ProjectedPoint point2 = (TrackPathProjector.ProjectedPoint)iterator.next();
        startOffsetX = point1.x;
        startOffsetY = point1.y;
        finishOffsetX = point2.x;
        finishOffsetY = point2.y;
        // atan2 takes (dx, dy) here, so negating and adding 90 gives the usual angle from the x
        // axis. dx=0, dy=1 gives 0, then 90. dx=1, dy=0 gives 90, then 0.
        double bearing = Math.atan2(finishOffsetX - startOffsetX, finishOffsetY - startOffsetY);
        bearing = Math.toDegrees(bearing);
        bearing = normalizeAngle(-1.0f*(float)bearing + 90.0f);

        // Move the start line to the first point and rotate it to match the bearing..
        view.updateStartLinePosition((float)(startOffsetY), (float)(startOffsetX));
        view.updateStartLineRotation((float)(bearing));
    }

    /**
     * Call this after a view resize, because the projector is sized from the view's current area.
     * Clearing both fixes makes the next two valid samples re-anchor the path, and the first
     * rescale then compares against (0, 0, 0).
     */
    public void reset() {
        int width = (int)view.getAvailableWidth();
        int height = (int)view.getAvailableHeight();
        pathBuffer = new TrackPathProjector(width, height);
        startFix = null;
        endFix = null;
        distanceMarker = Triple.of(0d, 0, 0);
        view.clearTrack();
        view.resetPositions();
    }

    public synchronized void replayRun(Context context, long runId, boolean useBitmap, boolean synchronous) {
        reset();

        DbAdapter<LocationDataStore, VehicleDataDetail> locationDb = new LocationDataStore(context);
        locationDb.open();
        Cursor cursor = locationDb.queryFirst(runId);
        LocationDataHolder sample;
        // Reads the row under the cursor before moving, so the cursor must already sit on the
        // first row.
        for(int i = 0; i < cursor.getCount(); i++) {
            sample = LocationDataStore.readHolder(cursor);
            appendFix(sample.toPoint(), useBitmap);
            cursor.moveToNext();
        }
        cursor.close();
        locationDb.close();

        // Since we defer drawing the track until we're done reading point pairs from storage...
        redrawPath();

        view.flipBuffers(useBitmap);
        if(synchronous) waitForRedraw();
    }

    public void addFix(LocationDataHolder.LocationPoint sample) {
        addFixAndDraw(sample, false);
    }

    public void addFixAndDraw(LocationDataHolder.LocationPoint sample, boolean useBitmap) {
        System.nanoTime();
        if(!acceptFix(sample, useBitmap)) return;
        // Segment start, read before addPointAndRescale appends the new point.
        Pair<Integer, Integer> p = pathBuffer.getPixelPoints().getLast();
        // The start fix's projection moves with any change of scale, bounds or centring offset.
        TrackPathProjector.ProjectedPoint start = pathBuffer.projectPoint(startFix);
        Pair<Integer, Integer> pEnd;
        // This section opens even when nothing is added and is closed at the end of the method.
        // Trace sections must nest on one thread.
        Trace.beginSection("recordPoint_addPoint");
        if(pathBuffer.addPointAndRescale(sample)) {
            Triple<Double, Integer, Integer> distanceTuple = pathBuffer.getScaleTuple();
            // Equal tuples mean the scale has not changed since the last full redraw, and an
            // unmoved start fix that the offsets have not either, so the pixels already drawn
            // still line up.
            if (distanceMarker.compareTo(distanceTuple) == 0 && start.equals(pathBuffer.projectPoint(startFix))) {
                // Render easy... draw the latest path segment
                Trace.beginSection("recordPoint_EasyDraw");
                pEnd = pathBuffer.getPixelPoints().getLast();
                // With a bitmap the segment is drawn on the calling thread; otherwise the draw is
                // posted to the view's thread.
                if(useBitmap)
                    view.drawTrackSegment(p.first, p.second, pEnd.first, pEnd.second);
                else
                    view.post(() -> {
                        view.drawTrackSegment(p.first, p.second, pEnd.first, pEnd.second);
                    });
            } else {
                // Render hard ... the scale changed, so the whole path is redrawn.
                Trace.beginSection("recordPoint_FullDraw");
                // The car's pixel position moves with the new scale.
                setCurrentSample(currentSample);    // sets a dot at the car location.
                redrawPath();

                view.flipBuffers(useBitmap);
                // A new triple with the same values, so the marker is its own object, not the
                // projector's.
                distanceMarker =
                        Triple.of(distanceTuple.getLeft(), distanceTuple.getMiddle().intValue(), distanceTuple.getRight().intValue());
            }
            // Closes the draw section opened in either branch.
            Trace.endSection();
        }
        Trace.endSection();
    }

    public void showSample(LocationDataHolder sample) {
        setCurrentSample(sample);
        view.postInvalidate();  // repaint the view with the current sample.
    }

    public synchronized Bitmap renderRunBitmap(Context context, long runId, boolean useBitmap, boolean synchronous) {
        // Compose the path from samples, then store the bitmap with the run
        replayRun(context, runId, useBitmap, synchronous);
        RunDbAdapter databaseAdapter = new RunDbAdapter(context);
        databaseAdapter.open();
        databaseAdapter.updateRunImage(runId, view.getMapBitmap());
        databaseAdapter.close();

        return view.getMapBitmap();
    }

    /**
     * Rebuilds pixel paths at the current scale and redraws every segment under the view's lock.
     * Callers flip buffers to show the result. With fewer than three pixel points the track stays
     * cleared and the start line is not updated.
     */
    public void redrawPath() {
        pathBuffer.rebuildPaths();
        synchronized (view) {
            Pair<Integer, Integer> pStart, pEnd;
            view.clearTrack();
            Deque<Pair<Integer, Integer>> points = pathBuffer.getPixelPoints();
            if (points.size() < 3) return;
            Iterator iterator = points.iterator();
            pEnd = (Pair<Integer, Integer>) iterator.next();
            while (iterator.hasNext()) {
                pStart = pEnd;
                pEnd = (Pair<Integer, Integer>) iterator.next();
                view.drawTrackSegmentWithoutRefresh(pStart.first, pStart.second, pEnd.first, pEnd.second);
            }
        }
        updateArrow();
    }

    /**
     * Adds a point without drawing, for batch loads that call redrawPath() once at the end.
     */
    public void appendFix(LocationDataHolder.LocationPoint sample, boolean useBitmap) {
        if(!acceptFix(sample, useBitmap)) return;
        pathBuffer.addPointAndRescale(sample);
        // Note : the path is not redrawn here.
    }

    public void setCurrentSample(LocationDataHolder sample) {
        currentSample = sample;
        TrackPathProjector.ProjectedPoint p = pathBuffer.projectPoint(currentSample.toPoint());
        // The view takes projected y first, then x, as for every marker.
        view.updateCarPosition((float)p.y, (float)p.x);
        // The bearing is stored scaled by one million: 90000000 becomes 90.0.
        view.updateCarBearing((float)sample.getBearingE6() / 1000000.0f);
    }

    public Bitmap getMapBitmap() {
        return view.getMapBitmap();
    }

    public synchronized void loadLaps(Context context, long trackId, boolean useBitmap, boolean synchronous) {
        reset();

        TrackCoordinatesDbAdapter coordinatesDB = new TrackCoordinatesDbAdapter(context);
        coordinatesDB.open();
        Cursor cursor = coordinatesDB.queryFirstForTrack(trackId);
        for(int i = 0; i < cursor.getCount(); i++) {
            appendFix(TrackCoordinatesDbAdapter.fromCursor(cursor).toCoordinates(), useBitmap);
            cursor.moveToNext();
        }
        redrawPath();

        // Projected after all points are in, so it uses the final scale.
        cursor.moveToLast();
        // Place the finish line marker at the last point...
        TrackPathProjector.ProjectedPoint p = pathBuffer.projectPoint(TrackCoordinatesDbAdapter.fromCursor(cursor).toCoordinates());

        // Load the track metadata and set the start and finish line rotations...
        TrackMetadataDbAdapter metaDb = new TrackMetadataDbAdapter(context);
        metaDb.open();
        TrackMetadata metadata = TrackMetadata.fromCursor(metaDb.querySummaryById(trackId));
        // This must run after redrawPath(), whose updateArrow() would otherwise replace the stored
        // start line rotation. Metadata angles are radians: 0 becomes 90, then -90, normalized to
        // 270.
        double bearing = Math.toDegrees(metadata.getStartLineAngle()) + 90.0f;
        bearing = normalizeAngle((float)(-1.0f*bearing));
        view.updateStartLineRotation((float)(bearing));
        view.setFinishLinePosition((float)p.y, (float)p.x);
        bearing = Math.toDegrees(metadata.getFinishLineAngle()) + 90.0f;
        bearing = normalizeAngle((float)(-1.0f*bearing));
        view.updateFinishLineRotation((float)(bearing));

        // Clean up and indicate your work is done !
        cursor.close();
        coordinatesDB.close();
        view.flipBuffers(useBitmap);
        metaDb.close();

        if(synchronous) waitForRedraw();
    }

    /**
     * postInvalidate() may be called from any thread.
     */
    public void setPendingSample(LocationDataHolder sample) {
        setNextSample(sample);
        view.postInvalidate();  // repaint the view with the latest sample
    }

    public synchronized Bitmap renderSessionBitmap(Context context, long trackId, boolean useBitmap, boolean synchronous) {
        loadLaps(context, trackId, useBitmap, synchronous);
        TrackMetadataDbAdapter metaDb = new TrackMetadataDbAdapter(context);
        metaDb.open();
        metaDb.updateOverviewImage(trackId, view.getMapBitmap());
        metaDb.close();

        return view.getMapBitmap();
    }

    public void setNextSample(LocationDataHolder sample) {
        // Places the ghost marker at the given sample's position and bearing
        nextSample = sample;
        TrackPathProjector.ProjectedPoint p = pathBuffer.projectPoint(nextSample.toPoint());
        view.updateGhostPosition((float)p.y, (float)p.x);
        view.updateGhostBearing((float)sample.getBearingE6() / 1000000.0f);
    }
}
