package com.melbevan.performance.android.experience.geometry;

import android.location.Location;

import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;

/**
 * Linear interpolation over logged samples. Every result is whole seconds measured from the start
 * sample.
 */
public class LocationMath
{
  public static long
  timeAtSpeed(long startTime, float targetSpeed, SpeedDataHolder h0, SpeedDataHolder h1)
  {
    // Raw speed is stored in tenths of a unit, so 653 becomes 65.3.
    float v0 = (float) h0.getSpeedKmphE1() / 10;
    float v1 = (float) h1.getSpeedKmphE1() / 10;
    // Millisecond timestamps become whole seconds relative to startTime, truncated toward zero.
    long t0 = (h0.getTimestamp() - startTime) / 1000;
    long t1 = (h1.getTimestamp() - startTime) / 1000;

    float speedDiff = 0;
    // If both samples fall in the same second, the slope stays zero and t1 is returned.
    long timeDiff = t0 - t1;
    if (timeDiff != 0) {
      speedDiff = (v0 - v1) / timeDiff;
    }

    // With the rate of change between speeds determined, get time at this
    // speed between t0 and t1.
    if (speedDiff == 0) {
      return t1;
    }
    else {
      // Example: v1 = 50, slope 2 per second and target 60 give t1 + 5. The fraction is truncated.
      return t1 + (long) ((targetSpeed - v1) / speedDiff);
    }
  }

  // startData - Location at the origin
  // targetDistance - Distance in meters to compute time for
  // laterData - Later sample (DragModeDriver: the current one, at or past the target distance)
  // earlierData - Earlier sample (DragModeDriver: the previous tick's), where extrapolation starts
  public static long estimateTimeAtDistance(LocationDataHolder startData,
                                            LocationDataHolder laterData, LocationDataHolder earlierData,
                                            float targetDistance)
  {
    Location startLocation = new Location("");
    startLocation.setLongitude(startData.getLongitudeE7() / 1e7);
    startLocation.setLatitude(startData.getLatitudeE7() / 1e7);
    Location laterLocation = new Location("");
    laterLocation.setLongitude(laterData.getLongitudeE7() / 1e7);
    laterLocation.setLatitude(laterData.getLatitudeE7() / 1e7);
    Location earlierLocation = new Location("");
    earlierLocation.setLongitude(earlierData.getLongitudeE7() / 1e7);
    earlierLocation.setLatitude(earlierData.getLatitudeE7() / 1e7);

    float laterDistance = startLocation.distanceTo(laterLocation);
    float earlierDistance = startLocation.distanceTo(earlierLocation);
    long laterTime = (laterData.getTimestamp() - startData.getTimestamp()) / 1000; // seconds
    long earlierTime = (earlierData.getTimestamp() - startData.getTimestamp()) / 1000;

    float distanceDiff = 0;
    // Only a positive timeDiff yields a rate. Otherwise the rate stays zero and earlierTime is
    // returned.
    long timeDiff = laterTime - earlierTime;
    if (timeDiff > 0) {
      distanceDiff = (laterDistance - earlierDistance) / timeDiff;
    }

    float distanceRemaining = targetDistance - earlierDistance;
    if (distanceRemaining == 0 || distanceDiff == 0) {
      return earlierTime;
    }
    else {
      // Example: earlierTime 20 s, 10 m remaining and a rate of 5 m/s give 22.
      return earlierTime + (long) (distanceRemaining / distanceDiff);
    }
  }

  // 402.336 meters is a quarter mile.
  public static boolean isQuarterMileApart(LocationDataHolder data0, LocationDataHolder data1)
  {
    Location location0 = new Location("");
    location0.setLongitude(data0.getLongitudeE7() / 1e7);
    location0.setLatitude(data0.getLatitudeE7() / 1e7);
    Location location1 = new Location("");
    location1.setLongitude(data1.getLongitudeE7() / 1e7);
    location1.setLatitude(data1.getLatitudeE7() / 1e7);
    // Location.distanceTo works in meters, and a gap of exactly a quarter mile counts as apart.
    return (location0.distanceTo(location1) >= 402.336f);
  }

}
