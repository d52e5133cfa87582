package com.melbevan.performance.android.experience.util;

import android.database.Cursor;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility helpers to use when processing track data in {@link Cursor}s.
 */
public class TrackGeometry {
  /**
   * Sums the great-circle distance in meters between consecutive points and truncates it to an
   * int. Reading starts at the cursor's current row, so the caller must position it on the first
   * point. Null or fewer than two points gives -1.
   */
  public static int computeLength(Cursor points) {
    if (points == null || points.getCount() < 2) {
      return -1;
    }

    LatLng prev = readLatLng(points);
    points.moveToNext();
    double length = 0D;
    for (int i = 1, count = points.getCount(); i < count; i++) {
      LatLng latLng = readLatLng(points);
      points.moveToNext();
      length += Math.abs(SphericalUtil.computeDistanceBetween(prev, latLng));
      prev = latLng;
    }
    return (int) length;
  }

  /**
   * Calculates a crossing line at the last point of a path.  The crossing line is effectively a
   * line perpendicular to the last segment of the path.
   * @param points A {@link Cursor} over the path's points.
   * @return A pair being the crossing line, and an angular measure of the heading at that point,
   * or null if it can't be calculated.
   */
  @Nullable
  public static Pair<Segment, Float> getLastCrossingLine(Cursor points) {
    // An empty cursor passes -1 here, but getCrossingLine returns null for fewer than two points
    // before it moves.
    return getCrossingLine(points, points.getCount() - 1);
  }

  @Nullable
  public static Pair<Segment, Float> getFirstCrossingLine(Cursor points) {
    return getNextCrossingLine(points, 0);
  }

  /**
   * Finds the segment bounded by the start/finish line, starting from the first point.
   *
   * @param state A {@link Cursor} over the path's points.
   * @param startFinish The start/finish line.
   * @return The resulting finish line, or null if it can't be calculated.
   */
  @Nullable
  public static FinishLine loadFirstSegment(Cursor state, FinishLine startFinish) {
    return loadSegment(state, startFinish, 0);
  }

  @Nullable
  public static FinishLine loadSegment(Cursor state, FinishLine startFinish, int startPosition) {
    // At least two points are needed to find any crossing.
    if (state.getCount() < 2) {
      return null;
    }

    if (!state.moveToPosition(startPosition)) {
      return null;
    }

    ArrayList<Pair<Long, Long>> laps = LapCalculationEngine.computeLaps(state, startFinish,
        startFinish);
    FinishLine result;
    // With no lap crossing, the line is built perpendicular to the end of the path instead of
    // copying the start/finish line.
    if (laps.size() > 0) {
      // Move to the first point recorded after the first lap crossing.
      CursorList<Long> lapWindow = new CursorList<>(
          state,
          c -> c.getLong(1));
      Pair<Long, Long> timeLap = laps.get(0);
      // The time column must be in ascending order for binarySearch. When the crossing time is not
      // itself a row's time, the result is -(insertion point) - 1, so the next line moves to the
      // first row after the crossing.
      int position = Collections.binarySearch(lapWindow, timeLap.second);
      state.moveToPosition(position >= 0 ? position + 1 : -(position + 1));
      result = new FinishLine();
      result.copyFrom(startFinish);
    } else {
      result = new FinishLine();
      Pair<Segment, Float> segment = getLastCrossingLine(state);
      if (segment == null) {
        return null;
      }

      fillSegment(segment, result);
    }
    return result;
  }

  public static void fillSegment(Pair<Segment, Float> segment, FinishLine result) {
    result.start = new LatLng(segment.first.getStart().getY(), segment.first.getStart().getX());
    result.finish = new LatLng(segment.first.getEnd().getY(), segment.first.getEnd().getX());
    result.width = segment.second;
  }

  /**
   * Calculates a crossing line at the given point of a path, using the points after it to find
   * the direction.  The crossing line is effectively a line perpendicular to the path there.
   * @param trackResults A {@link Cursor} over the path's points.
   * @param position The position of the point in {@code trackResults}.
   * @return The crossing line and the heading of the path at that point, or null.
   */
  @Nullable
  public static Pair<Segment, Float> getNextCrossingLine(Cursor trackResults,
                                                     int position) {
    if (trackResults.getCount() < 2) {
      return null;
    }

    trackResults.moveToPosition(position);
    LatLng first = readLatLng(trackResults);
    final Vector2D firstVector = new Vector2D(first.longitude, first.latitude);
    if (!trackResults.moveToNext()) {
      return null;
    }

    // Let next point get far enough to enable a stable measureable direction.
    LatLng second = advanceUntilDistance(
        trackResults,
        first,
        c -> c.moveToNext(),
        2.0);
    if (second == null) {
      return null;
    }

    Vector2D secondVector = new Vector2D(second.longitude, second.latitude);
    return createCrossingLine(firstVector, secondVector);
  }

  /**
   * Calculates a crossing line at the given point of a path, using the points before it to find
   * the direction.  The crossing line is effectively a line perpendicular to the path there.
   * @param trackResults A {@link Cursor} over the path's points.
   * @param position The position of the point in {@code trackResults}.
   * @return The crossing line and the heading of the path at that point, or null.
   */
  public static Pair<Segment, Float> getCrossingLine(
      Cursor trackResults,
      int position) {
    if (trackResults.getCount() < 2) {
      return null;
    }

    trackResults.moveToPosition(position);
    LatLng first = readLatLng(trackResults);
    Vector2D firstVector = new Vector2D(first.longitude, first.latitude);
    if (!trackResults.moveToPrevious()) {
      return null;
    }

    // Let next point get far enough to enable a stable measureable direction.
    LatLng second = advanceUntilDistance(
        trackResults,
        first,
        c -> c.moveToPrevious(),
        2.0);
    if (second == null) {
      return null;
    }

    // Leaves the cursor on the last row whatever path the search took.
    trackResults.moveToLast();
    Vector2D secondVector = new Vector2D(second.longitude, second.latitude);
    Pair<Segment, Float> construction = createCrossingLine(firstVector, secondVector);
    // The direction was measured backwards, so turn the heading by half a turn.
    return new Pair<>(construction.first, (float) Math.IEEEremainder(construction.second + Math.PI, 2 * Math.PI));
  }

  public static ClosestLatLonFinder.LatLonSource wrap(LatLng point) {
    return new LatLngPoint(point);
  }

  //region Helpers

  public interface CursorPredicate<T, R> {
    R apply(T value);
  }

  private static Pair<Segment, Float> createCrossingLine(Vector2D startVector,
                                                     Vector2D secondVector) {
    Line segment = new Line(startVector, secondVector, 1e-07);
    // Time to find the perpendicular heading and the intersecting lon/lat for lap counting.
    double slope = Math.sin(segment.getAngle()) / Math.cos(segment.getAngle());
    // The negative reciprocal gives the perpendicular slope. A slope of 0 gives -Infinity, and
    // atan then gives -pi/2.
    double tangent = -1 / slope;

    Line perpendicular = new Line(startVector,
        Math.atan(tangent),
        1e-07);
    double alpha = perpendicular.getAngle();
    // Each end sits 0.0002 from the start point along alpha, so the line is always 0.0004 long in
    // coordinate units. The log below reports that value.
    double dX = Math.cos(alpha) * 0.0002;
    double dY = Math.sin(alpha) * 0.0002;
    double x0 = startVector.getX() + dX;
    double y0 = startVector.getY() + dY;
    double x1 = startVector.getX() - dX;
    double y1 = startVector.getY() - dY;
    Segment crossingLine = new Segment(
        new Vector2D(
            x0,
            y0),
        new Vector2D(
            x1,
            y1),
        perpendicular);

    dX = x1 - x0;
    dY = y1 - y0;
    double crossingLength = Math.sqrt(dX * dX + dY * dY);
    Log.v("TrackCreationHelper", "length of created crossing line: " + crossingLength);
    Vector2D direction = secondVector.subtract(startVector);
    Vector2D unit = direction.normalize();
    // The heading is the direction from the start point towards the second point, in (-pi, pi].
    float heading = (float) Math.atan2(unit.getY(), unit.getX());
    return new Pair<>(crossingLine, heading);
  }

  public static Segment widenLine(Segment crossingLine, int sn) {
    double lat = (crossingLine.getStart().getY() + crossingLine.getEnd().getY()) / 2;
    double lon = (crossingLine.getStart().getX() + crossingLine.getEnd().getX()) / 2;
    LatLng center = new LatLng(lat, lon);

    // Reducing modulo pi folds the angle into [-pi/2, pi/2]. A line and its reverse then widen
    // identically.
    double heading = Math.IEEEremainder(crossingLine.getLine().getAngle(), Math.PI);

    // Each end is offset by sn times this factor from the midpoint. The new line is 2 * sn *
    // 1.1764705882352942e-05 long, so sn = 10 gives 2.35e-4.
    double dY = sn * 1.1764705882352942e-05 * Math.sin(heading);
    double dX = sn * 1.1764705882352942e-05 * Math.cos(heading);
    double x0 = center.longitude + dX;
    double y0 = center.latitude + dY;

    double x1 = center.longitude - dX;
    double y1 = center.latitude - dY;

    return new Segment(
        new Vector2D(
            x0,
            y0),
        new Vector2D(
            x1,
            y1),
        crossingLine.getLine());
  }

  public static String toCoordinateString(LatLng source) {
    // This is the inverse of readLatLng's scaling. A latitude of 51.5 becomes "515000000".
    return String.valueOf(Math.round(source.latitude * 1e7)) + "," +
        String.valueOf(Math.round(source.longitude * 1e7));
  }

  public static String toCoordinateString(Vector2D source) {
    return String.valueOf(Math.round(source.getY() * 1e7)) + "," +
        String.valueOf(Math.round(source.getX() * 1e7));
  }

  /**
   * Moves the cursor until the point read before the last move lies at least
   * {@code expectedDistance} meters from {@code target}, and returns that point.
   */
  public static LatLng advanceUntilDistance(
      Cursor points,
      LatLng target,
      CursorPredicate<Cursor, Boolean> move,
      double expectedDistance) {
    // The returned point is the one read before the last move, so on return the cursor sits one
    // row past it.
    LatLng ll;
    do {
      ll = readLatLng(points);
      if (!move.apply(points)) {
        return null;
      }
    } while (Math.abs(
        SphericalUtil.computeDistanceBetween(
            target,
            ll)) < expectedDistance);

    return ll;
  }
  //endregion

  public static Pair<LatLng, Long> findIntersection(
      Cursor leg,
      FinishLine finish) {
    leg.getPosition();

    // A head row is needed after this position, so the last row gives null.
    if (leg.getCount() - 1 == leg.getPosition()) {
      return null;
    }

    // Interpolate the time at which the leg crossed the finish line.
    Vector2D headVector = LapCalculationEngine.readPoint(leg);
    long headTimeMs = LocationDataStore.readHolder(leg).getTimestamp();

    // This leaves the cursor one row back, on the tail point.
    leg.moveToPrevious();
    Vector2D tailVector = LapCalculationEngine.readPoint(leg);
    long tailTimeMs = LocationDataStore.readHolder(leg).getTimestamp();

    Line lapCircle = new Line(
        tailVector,
        headVector,
        1e-07);
    ToleranceMatcher lapMatcher = new ToleranceMatcher(tailVector, headVector, lapCircle);

    Vector2D lapCrossing = lapMatcher.findMatch(finish.toRegion());
    if (lapCrossing != null) {
      // Linear interpolation by the ratio of tailVector.distance(lapCrossing) to
      // tailVector.distance(headVector). With the tail at 1000 ms, the head at 2000 ms and a ratio of
      // 0.25, the result is 1250 ms.
      long crossingTimeMs = tailTimeMs +
          (long) ((headTimeMs - tailTimeMs)
              * (tailVector.distance(lapCrossing) / tailVector.distance(headVector)));
      LatLng headLatLng = new LatLng(lapCrossing.getY(), lapCrossing.getX());
      return new Pair<>(headLatLng, crossingTimeMs);
    }
    return null;
  }

  public static LatLng readLatLng(Cursor candidates) {
    // Columns 2 and 3 hold latitude and longitude as integers scaled by 1e7. For example,
    // 515000000 reads as 51.5.
    return new LatLng(
        ((double) candidates.getInt(2)) / 1E07,
        ((double) candidates.getInt(3)) / 1E07);
  }

}
