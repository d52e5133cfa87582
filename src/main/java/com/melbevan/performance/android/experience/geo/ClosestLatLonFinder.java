package com.melbevan.performance.android.experience.geo;

import android.location.Location;
import android.support.v4.util.Pair;
import android.util.Log;

import java.util.List;

/**
 * Finds the closest point to a position given a set of points.
 */
public class ClosestLatLonFinder {

    /**
     * Objects provided to this class must implement this interface.
     */
    public interface LatLonSource {
        public double getLongitude();
        public double getLatitude();
    }

    /**
     * Holds the caller's list itself, so later changes to that list affect searches. Every element
     * must implement LatLonSource.
     */
    private List<LatLonSource> points;
    private float threshold;

    /**
     * Provide set of points for comparison.
     *
     * @param points list of lat / lon points
     */
    public void setPoints(List points) {
        setPointsAndThreshold(points, Float.MAX_VALUE);
    }

    /**
     * Provide set of points for comparison.
     *
     * @param points list of lat / lon points
     * @param threshold threshold value kept together with the points
     */
    public void setPointsAndThreshold(List points, float threshold) {
        this.points = points;
        this.threshold = threshold;
    }

    /**
     * Find closest point to input point.
     *
     * @param latLon point reference
     * @return pair of <index, difference>
     */
    public Pair<Integer, Float> findClosest(LatLonSource latLon) {
        return findClosestFrom(latLon, 0);
    }

    /**
     * Find closest point to input point.
     *
     * @param latLon point reference
     * @param fromPoint index to start looking at
     * @return pair of <index, difference>
     */
    public Pair<Integer, Float> findClosestFrom(LatLonSource latLon, int fromPoint) {
        return findClosestInRange(latLon, fromPoint, Integer.MAX_VALUE);
    }

    /**
     * Find closest point to input point in a specific range.
     *
     * @param latLon point reference
     * @param fromPoint index to start looking at
     * @param toPoint index to stop looking at
     * @return pair of <index, difference>
     */
    public Pair<Integer, Float> findClosestInRange(LatLonSource latLon, int fromPoint, int toPoint) {

        // A null list gives (-1, -1.0f), unlike an empty range, which gives (-1, Float.MAX_VALUE).
        if (points == null) { return new Pair<>(-1, -1.0f); }

        float difference;
        float smallestDifference = Float.MAX_VALUE;

        int closestIndex = -1;

        Location myLoc = new Location("");
        myLoc.setLongitude(latLon.getLongitude());
        myLoc.setLatitude(latLon.getLatitude());

        Location otherLoc = new Location("");

        // The range is clamped to [0, size) and toPoint is exclusive. Example: from -3 to 10 over
        // 6 points scans indices 0..5.
        for (
                int i = Math.max(fromPoint, 0), s = Math.min(toPoint, points.size());
                i < s;
                ++i
                ) {

            LatLonSource point = points.get(i);
            otherLoc.setLatitude(point.getLatitude());
            otherLoc.setLongitude(point.getLongitude());

            // Distance in meters. The strict < below keeps the lowest index when distances tie.
            difference = myLoc.distanceTo(otherLoc);

            if (difference < smallestDifference) {
                smallestDifference = difference;
                closestIndex = i;
            }

        }

        return new Pair<>(closestIndex, smallestDifference);
    }

    /**
     * If the closest point found in the search window is further than 5 meters away, then continue
     * to search the rest of the track.
     *
     * @param latLon point reference
     * @param prevResult previous result from which to base new search on
     * @param width width of search
     * @param maxPoints max number of points
     * @return pair of <index, difference>
     */
    public Pair<Integer, Float> findClosestWithFallback(LatLonSource latLon, int prevResult,
                                                                int width, int maxPoints) {

        // Example: prevResult 40, width 5 and maxPoints 80 give minWindow 35 and maxWindow
        // min(115, size). points must already be set.
        int minWindow = Math.max(0, prevResult - width);
        int maxWindow = Math.min(minWindow + maxPoints, points.size());

        // findClosestInRange treats its arguments as bounds, the end exclusive. Example: (35, 115)
        // scans [35, 115).
        Pair<Integer, Float> result = findClosestInRange(latLon, minWindow, maxWindow);

        // Accepted at once when nothing was found or the match is within 5 meters.
        if (
                result.first == -1 ||
                        result.second <= 5.0f
        ) {
            return result;
        }

        Log.v("ClosestLatLonFinder", "threshold not reached, falling back to exhaustive search");

        Pair<Integer, Float> newResult;

        if (minWindow > 0) {

            newResult = findClosestAround(latLon, 0, minWindow);
            // Strict <, so on a tie the window result is kept.
            if (newResult.second < result.second) {
                result = newResult;
            }

        }

        if (maxWindow < points.size()) {

            newResult = findClosestAround(latLon, maxWindow, points.size());
            if (newResult.second < result.second) {
                result = newResult;
            }

        }

        return result;
    }

    /**
     * Scans center-halfWidth inclusive to center+halfWidth exclusive, clamped to the list. Example:
     * center 10 and halfWidth 5 scan 5..14.
     */
    public Pair<Integer, Float> findClosestAround(LatLonSource latLon, int center, int halfWidth) {
        return findClosestInRange(latLon, center-halfWidth, center+halfWidth);
    }
}
