/*
 * Projects a growing stream of integer coordinates into a viewWidth x viewHeight area. It keeps
 * three lists: raw points, projected double points and whole-pixel points. The bounding box of all
 * raw points is fitted to the area with one scale and centring offsets, and rebuildPaths
 * re-projects the whole raw list whenever a new point moves the box minimum, the scale or an
 * offset. Latitude drives x, which is scaled against the height, and longitude drives y, scaled
 * against the width. initialize must run first, because it seeds the bounds and the lists that
 * addPoint and addProjectedPoint read with getLast.
 */
package com.melbevan.performance.android.experience.ui.tracks;

import android.util.Pair;

import com.melbevan.performance.android.experience.storage.LocationDataHolder;

import org.apache.commons.lang3.tuple.Triple;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TrackPathProjector {
    public final int viewWidth;
    public final int viewHeight;
    private final double heightAsDouble;
    private final double widthAsDouble;
    private final double margin = 0.10;
    private boolean initialized = false;
    /**
     * Raw bounding box over every point passed to expandBounds. initialize seeds the minimums high
     * and the maximums low, so the first point sets all four.
     */
    private int maxRawX;
    private int maxRawY;
    private int minRawX;
    private int minRawY;
    private int spanX;
    private int spanY;
    private double scale;
    private double scaleX;
    private double scaleY;
    private double offsetX;
    private double offsetY;
    /**
     * Holds (scale, minRawX, minRawY). If any of these changes, every projected point moves, so
     * addPoint compares it to decide whether to rebuild.
     */
    private Triple<Double, Integer, Integer> boundsAndScale = Triple.of(1.0, 0, 0);

    /**
     * Every accepted raw point, in arrival order; rebuildPaths projects from this list.
     */
    private Deque<LocationDataHolder.LocationPoint> rawPoints;

    /**
     * addProjectedPoint and rebuildPaths skip a point within epsilon of the last kept one.
     * pixelPoints also drops repeats after rounding, so it can be shorter than projectedPoints.
     */
    private Deque<ProjectedPoint> projectedPoints;
    private Deque<Pair<Integer, Integer>> pixelPoints;

    public TrackPathProjector(final int width, final int height) {
        viewWidth = width;
        viewHeight = height;
        widthAsDouble = (double)width;
        heightAsDouble = (double)height;
        rawPoints = new ConcurrentLinkedDeque<>();
        projectedPoints = new ConcurrentLinkedDeque<>();
        pixelPoints = new ConcurrentLinkedDeque<>();
    }

    /**
     * Rounds a projected point to whole pixels.
     */
    private Pair<Integer, Integer> toPixel(final ProjectedPoint projectedPoint) {
        // the pair holds (y, x)
        return new Pair(Integer.valueOf((int) (projectedPoint.y + .5)),
                        Integer.valueOf((int) (projectedPoint.x + .5)));
    }

    public static boolean isValidCoordinate(final LocationDataHolder.LocationPoint point) {
        // Accepts latitudeE7 in [-900000000, 900000000] and longitudeE7 in [-1800000000,
        // 1800000000], bounds included.
        return !(point.latitudeE7 > 900000000 || point.latitudeE7 < -900000000 || point.longitudeE7 > 1800000000 || point.longitudeE7 < -1800000000);
    }

    /**
     * Records a raw point and widens the bounding box to include it.
     * X follows the latitude, Y the longitude.
     */
    private void expandBounds(final LocationDataHolder.LocationPoint toAdd) {
        rawPoints.add(toAdd);

        minRawX = Math.min(minRawX, toAdd.latitudeE7);
        minRawY = Math.min(minRawY, toAdd.longitudeE7);
        maxRawX = Math.max(maxRawX, toAdd.latitudeE7);
        maxRawY = Math.max(maxRawY, toAdd.longitudeE7);
        // Copies the new minimums into the tuple that addPoint compares.
        boundsAndScale = Triple.of(boundsAndScale.getLeft(), minRawX, boundsAndScale.getRight());
        boundsAndScale = Triple.of(boundsAndScale.getLeft(), boundsAndScale.getMiddle(), minRawY);
    }

    // Fits the bounding box into the view keeping its aspect ratio; returns true if the scale or an offset changed.
    private synchronized boolean recomputeScale() {
        // A span of at least 1 avoids dividing by zero when all points share a coordinate. The
        // smaller axis scale wins so the box fits, and the other axis is centred. Example: width
        // 200, height 100, spanX 50 and spanY 1000 give scaleX 2 and scaleY 0.2, so scale 0.2,
        // offsetY 0 and offsetX (100 - 50*0.2)/2 = 45.
        spanX = Math.max(maxRawX - minRawX, 1);
        spanY = Math.max(maxRawY - minRawY, 1);
        scaleX = heightAsDouble / ((double) spanX);
        scaleY = widthAsDouble / ((double) spanY);
        final double oldScale = this.scale;
        final double oldOffsetX = this.offsetX;
        final double oldOffsetY = this.offsetY;
        if (scaleX < scaleY) {
            scale = scaleX;
            offsetY = (widthAsDouble - ((double) spanY) * scale) / 2;
            offsetX = 0;
        } else {
            scale = scaleY;
            offsetY = 0;
            offsetX = (heightAsDouble - ((double) spanX) * scale) / 2;
        }
        boundsAndScale = Triple.of(scale, boundsAndScale.getMiddle(), boundsAndScale.getRight());
        return oldScale != scale || oldOffsetX != offsetX || oldOffsetY != offsetY;
    }


    private boolean addProjectedPoint(final LocationDataHolder.LocationPoint toAdd) {
        final TrackPathProjector.ProjectedPoint projected = projectPoint(toAdd);
        // Needs an earlier projected point, since getLast throws on an empty deque; initialize
        // avoids this by force-adding the first point.
        if (projected.isNear(projectedPoints.getLast())) {
            return false;
        }
        projectedPoints.add(projected);
        final Pair<Integer, Integer> toPixel = toPixel(projected);
        // A new projected point can still round to the same pixel as the last one; it is then kept
        // only in projectedPoints.
        if (!toPixel.equals(pixelPoints.getLast())) {
            pixelPoints.add(toPixel);
        }
        return true;
    }

    private boolean forceAddProjectedPoint(final LocationDataHolder.LocationPoint toAdd) {
        final TrackPathProjector.ProjectedPoint projected = projectPoint(toAdd);
        projectedPoints.add(projected);
        // No nearness or duplicate test is made, so this works on empty deques, as initialize
        // needs for the first point.
        final Pair<Integer, Integer> toPixel = toPixel(projectedPoints.getLast());
        pixelPoints.add(toPixel);

        return true;
    }

    public Deque<ProjectedPoint> getProjectedPoints() {
        return projectedPoints;
    }

    /**
     * Always returns true. A point equal to the last raw point is ignored. Any other point is
     * added, and every path is reprojected when the scale, the minimum bounds or the offsets moved.
     */
    public boolean addPoint(final LocationDataHolder.LocationPoint toAdd) {
        final Triple<Double, Integer, Integer> oldScale = boundsAndScale;
        final double oldOffsetX = offsetX;
        final double oldOffsetY = offsetY;
        // Needs an earlier raw point from initialize, because getLast throws on an empty deque.
        if (toAdd.equals(rawPoints.getLast())) {
            return true;
        }
        addPointAndRescale(toAdd);
        // oldScale also covers the minimum bounds, because expandBounds copies minRawX and minRawY
        // into the tuple.
        if (!oldScale.equals(boundsAndScale) || oldOffsetX != offsetX || oldOffsetY != offsetY) {
            rebuildPaths();
        }
        return true;
    }

    public synchronized boolean initialize(LocationDataHolder.LocationPoint start, LocationDataHolder.LocationPoint second) {
        if (isValidCoordinate(start) && isValidCoordinate(second)) {
            // Extreme starting bounds make the first expandBounds set the minimum and maximum to
            // that point.
            minRawX = 900000000;
            minRawY = 1800000000;
            maxRawX = -900000000;
            maxRawY = -1800000000;
            spanX = 0;
            spanY = 0;
            scaleX = 1.0;
            scaleY = 1.0;
            boundsAndScale = Triple.of(1.0, 0, 0);
            expandBounds(start);
            expandBounds(second);
            recomputeScale();
            // The lists are cleared only after the bounds and scale are fixed from both points,
            // then refilled. Since the scale already covers both points, adding the second one
            // does not rescale.
            rawPoints.clear();
            projectedPoints.clear();
            pixelPoints.clear();
            addPointWithoutCheck(start);
            addPoint(second);
            rebuildPaths();
            initialized = true;
            return true;
        }
        return false;
    }

    public Deque<Pair<Integer, Integer>> getPixelPoints() {
        return pixelPoints;
    }

    public boolean addPointAndRescale(final LocationDataHolder.LocationPoint point) {
        if (!isValidCoordinate(point)) { // reject invalid points
            return false;
        }
        expandBounds(point);
        // When the scale or an offset changed, the point stays raw-only and is projected by the caller's
        // rebuildPaths. Otherwise it is dropped when its projection lands within epsilon of the
        // last one. Valid points return true either way.
        if (!recomputeScale() && !addProjectedPoint(point)) {
            rawPoints.removeLast();
        }
        return true;
    }

    public boolean addPointWithoutCheck(final LocationDataHolder.LocationPoint point) {
        // Skips validation and the nearness tests; initialize uses it for the first point.
        expandBounds(point);
        recomputeScale();
        forceAddProjectedPoint(point);
        return true;
    }

    public Triple<Double, Integer, Integer> getScaleTuple() {
        return boundsAndScale;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public ProjectedPoint projectPoint(final LocationDataHolder.LocationPoint point) {
        // For a point inside the bounds, y lands in [0, viewWidth] and x in [0, viewHeight].
        // Example: with scale 0.2 and offsetX 45, a point 50 above minRawX gives x = 55.
        final double y = (((double) (point.longitudeE7 - minRawY)) * scale) + offsetY;
        final double x = (((double) (point.latitudeE7 - minRawX)) * scale) + offsetX;
        return new ProjectedPoint(x, y);
    }

    public void rebuildPaths() {
        // With fewer than two raw points nothing is rebuilt, and the lists stay as they are.
        if (rawPoints.size() < 2) {
            return;
        }
        final Deque projectedFromRaw = new ConcurrentLinkedDeque<TrackPathProjector.ProjectedPoint>();
        Iterator<LocationDataHolder.LocationPoint> iterator = rawPoints.iterator();
        // Nearness is tested against the last kept point, not the previous raw one, so slow drift
        // is recorded once it exceeds epsilon.
        TrackPathProjector.ProjectedPoint last = projectPoint(iterator.next());
        projectedFromRaw.add(last);
        while (iterator.hasNext()) {
            TrackPathProjector.ProjectedPoint current = projectPoint(iterator.next());
            if (!current.isNear(last)) {
                projectedFromRaw.add(current);
                last = current;
            }
        }
        //Now project to pixels
        Iterator<TrackPathProjector.ProjectedPoint> it2 = projectedFromRaw.iterator();
        final Deque pixelsFromProjected = new ConcurrentLinkedDeque<Pair<Integer, Integer>>();
        // toPixel adds 0.5 before truncating, which rounds to the nearest pixel for the
        // non-negative values produced here; for example, 55.6 becomes 56.
        Pair<Integer, Integer> lastPixel = toPixel(it2.next());
        pixelsFromProjected.add(lastPixel);
        while (it2.hasNext()) {
            Pair<Integer, Integer> current = TrackPathProjector.this.toPixel(it2.next());
            if (!current.equals(lastPixel)) {
                pixelsFromProjected.add(current);
                lastPixel = current;
            }
        }
        // The lists are replaced rather than edited, so deques taken earlier from the getters stop
        // changing; callers must fetch them again.
        projectedPoints = projectedFromRaw;
        pixelPoints = pixelsFromProjected;
    }

    public static class ProjectedPoint {
        public double x = 0.0;
        public double y = 0.0;
        /**
         * Per-axis tolerance used by isNear; equals compares the coordinates exactly instead.
         */
        public final double epsilon = 0.0000001;

        public ProjectedPoint(final double x, final double y) {
            this.x = x;
            this.y = y;
        }

        public boolean isNear(final TrackPathProjector.ProjectedPoint other) {
            return (Math.abs(this.x - other.x) < epsilon && Math.abs(this.y - other.y) < epsilon);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof TrackPathProjector.ProjectedPoint)) {
                return false;
            } else if (other == this) {
                return true;
            } else {
                TrackPathProjector.ProjectedPoint point = (TrackPathProjector.ProjectedPoint)other;
                // EqualsBuilder compares the doubles exactly, unlike isNear. hashCode uses the
                // same two fields, so equal points hash alike.
                return (new EqualsBuilder()).append(this.x, point.x).append(this.y, point.y).isEquals();
            }
        }

        @Override
        public int hashCode() {
            return (new HashCodeBuilder(17, 31)).append(this.x).append(this.y).toHashCode();
        }
    }
}
