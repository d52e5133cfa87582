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

import e.b.a.b.b.a.a.a_2;
import e.b.a.b.b.a.a.b_2;
import e.b.a.b.b.a.a.c_2;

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
  public static Pair<b_2, Float> getLastCrossingLine(Cursor points) {
    // An empty cursor passes -1 here, but getCrossingLine returns null for fewer than two points
    // before it moves.
    return getCrossingLine(points, points.getCount() - 1);
  }

  @Nullable
  public static Pair<b_2, Float> getFirstCrossingLine(Cursor points) {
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
      state.moveToPosition(-(position + 1));
      result = new FinishLine();
      result.copyFrom(startFinish);
    } else {
      result = new FinishLine();
      Pair<b_2, Float> segment = getLastCrossingLine(state);
      if (segment == null) {
        return null;
      }

      fillSegment(segment, result);
    }
    return result;
  }

  public static void fillSegment(Pair<b_2, Float> segment, FinishLine result) {
    result.start = new LatLng(segment.first.c().c(), segment.first.c().b());
    result.finish = new LatLng(segment.first.a().c(), segment.first.a().b());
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
  public static Pair<b_2, Float> getNextCrossingLine(Cursor trackResults,
                                                     int position) {
    if (trackResults.getCount() < 2) {
      return null;
    }

    trackResults.moveToPosition(position);
    LatLng first = readLatLng(trackResults);
    final c_2 firstVector = new c_2(first.longitude, first.latitude);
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

    c_2 secondVector = new c_2(second.longitude, second.latitude);
    return createCrossingLine(firstVector, secondVector);
  }

  /**
   * Calculates a crossing line at the given point of a path, using the points before it to find
   * the direction.  The crossing line is effectively a line perpendicular to the path there.
   * @param trackResults A {@link Cursor} over the path's points.
   * @param position The position of the point in {@code trackResults}.
   * @return The crossing line and the heading of the path at that point, or null.
   */
  public static Pair<b_2, Float> getCrossingLine(
      Cursor trackResults,
      int position) {
    if (trackResults.getCount() < 2) {
      return null;
    }

    trackResults.moveToPosition(position);
    LatLng first = readLatLng(trackResults);
    c_2 firstVector = new c_2(first.longitude, first.latitude);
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
    c_2 secondVector = new c_2(second.longitude, second.latitude);
    Pair<b_2, Float> construction = createCrossingLine(firstVector, secondVector);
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

  private static Pair<b_2, Float> createCrossingLine(c_2 startVector,
                                                     c_2 secondVector) {
    a_2 segment = new a_2(startVector, secondVector, 1e-07);
    // Time to find the perpendicular heading and the intersecting lon/lat for lap counting.
    double slope = Math.sin(segment.a()) / Math.cos(segment.a());
    // The negative reciprocal gives the perpendicular slope. A slope of 0 gives -Infinity, and
    // atan then gives -pi/2.
    double tangent = -1 / slope;

    a_2 perpendicular = new a_2(startVector,
        Math.atan(tangent),
        1e-07);
    double alpha = perpendicular.a();
    // Each end sits 0.0002 from the start point along alpha, so the line is always 0.0004 long in
    // coordinate units. The log below reports that value.
    double dX = Math.cos(alpha) * 0.0002;
    double dY = Math.sin(alpha) * 0.0002;
    double x0 = startVector.b() + dX;
    double y0 = startVector.c() + dY;
    double x1 = startVector.b() - dX;
    double y1 = startVector.c() - dY;
    b_2 crossingLine = new b_2(
        new c_2(
            x0,
            y0),
        new c_2(
            x1,
            y1),
        perpendicular);

    dX = x1 - x0;
    dY = y1 - y0;
    double crossingLength = Math.sqrt(dX * dX + dY * dY);
    Log.v("TrackCreationHelper", "length of created crossing line: " + crossingLength);
    c_2 direction = secondVector.c(startVector);
    c_2 unit = direction.e();
    // The heading is the direction from the start point towards the second point, in (-pi, pi].
    float heading = (float) Math.atan2(unit.c(), unit.b());
    return new Pair<>(crossingLine, heading);
  }

  public static b_2 widenLine(b_2 crossingLine, int sn) {
    double lat = (crossingLine.c().c() + crossingLine.a().c()) / 2;
    double lon = (crossingLine.c().b() + crossingLine.a().b()) / 2;
    LatLng center = new LatLng(lat, lon);

    // Reducing modulo pi folds the angle into [-pi/2, pi/2]. A line and its reverse then widen
    // identically.
    double heading = Math.IEEEremainder(crossingLine.b().a(), Math.PI);

    // Each end is offset by sn times this factor from the midpoint. The new line is 2 * sn *
    // 1.1764705882352942e-05 long, so sn = 10 gives 2.35e-4.
    double dY = sn * 1.1764705882352942e-05 * Math.sin(heading);
    double dX = sn * 1.1764705882352942e-05 * Math.cos(heading);
    double x0 = center.longitude + dX;
    double y0 = center.latitude + dY;

    double x1 = center.longitude - dX;
    double y1 = center.latitude - dY;

    return new b_2(
        new c_2(
            x0,
            y0),
        new c_2(
            x1,
            y1),
        crossingLine.b());
  }

  public static String toCoordinateString(LatLng source) {
    // This is the inverse of readLatLng's scaling. A latitude of 51.5 becomes "515000000".
    return String.valueOf(Math.round(source.latitude * 1e7)) + "," +
        String.valueOf(Math.round(source.longitude * 1e7));
  }

  public static String toCoordinateString(c_2 source) {
    return String.valueOf(Math.round(source.c() * 1e7)) + "," +
        String.valueOf(Math.round(source.b() * 1e7));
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
    c_2 headVector = LapCalculationEngine.readPoint(leg);
    long headTimeMs = LocationDataStore.readHolder(leg).getTimestamp();

    // This leaves the cursor one row back, on the tail point.
    leg.moveToPrevious();
    c_2 tailVector = LapCalculationEngine.readPoint(leg);
    long tailTimeMs = LocationDataStore.readHolder(leg).getTimestamp();

    a_2 lapCircle = new a_2(
        tailVector,
        headVector,
        1e-07);
    ToleranceMatcher lapMatcher = new ToleranceMatcher(tailVector, headVector, lapCircle);

    c_2 lapCrossing = lapMatcher.findMatch(finish.toRegion());
    if (lapCrossing != null) {
      // Linear interpolation by the ratio of tailVector.a(lapCrossing) to
      // tailVector.a(headVector). With the tail at 1000 ms, the head at 2000 ms and a ratio of
      // 0.25, the result is 1250 ms.
      long crossingTimeMs = tailTimeMs +
          (long) ((headTimeMs - tailTimeMs)
              * (tailVector.a(lapCrossing) / tailVector.a(headVector)));
      LatLng headLatLng = new LatLng(lapCrossing.c(), lapCrossing.b());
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
