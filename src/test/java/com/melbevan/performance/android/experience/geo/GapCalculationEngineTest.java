/*
 * Stores a best lap for a track as location fixes plus a lap row, then feeds GapCalculationEngine
 * live points and checks the time gap it reports. The tests call init and start before any
 * updateGap.
 */
package com.melbevan.performance.android.experience.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.telemetry.VehicleDataDetail;

import com.google.android.gms.maps.model.LatLng;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.util.LatLngPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GapCalculationEngineTest {
    /**
     * STEP is the move in degrees between fixes one second apart.
     */
    private static final double LAT = 42.0, LON = -83.0, STEP = 0.0002;

    /** The best lap drives east, one fix a second; five seconds in, the car is where it was at four. */
    @Test
    public void gapToTheBestLapOfTheTrack() {
        Context context = RuntimeEnvironment.getApplication();
        VehicleDataDetail[] best = new VehicleDataDetail[11];
        for (int i = 0; i < best.length; i++) {
            // Timestamps are in microseconds. setRawValue carries the latitude and setScale the
            // longitude, each multiplied by 1e7.
            best[i] = VehicleDataDetail.newBuilder().setTimestamp(i * 1_000_000L)
                    .setRawValue((int) (LAT * 1e7)).setScale((int) ((LON + i * STEP) * 1e7)).build();
        }
        new LocationDataStore(context).open().insertAll(5L, best, best.length);
        // Run 5's fixes are linked to 9, the value the engine is built with, over a lap spanning 0
        // to 10,000,000 µs.
        new LapDataDbAdapter(context).open().insertLap(5L, 9L, 1, 0L, 10_000_000L);

        GapCalculationEngine gap = new GapCalculationEngine(context, 9L);
        gap.init();
        gap.start(0L);

        // The car is at 4 × STEP, which the best lap reached at 4,000,000 µs. 4,000,000 −
        // 5,000,000 gives the expected −1,000,000.
        assertTrue(gap.updateGap(5_000_000L, new LatLngPoint(new LatLng(LAT, LON + 4 * STEP))));
        assertEquals(-1_000_000L, gap.getGapMicros());
        assertEquals(5_000_000L, gap.getCurrentPoint().getTimestamp());
    }

    /**
     * A lap that crosses itself: east, north, west, then south over its own start straight, at
     * 23 seconds passing where it was at 5. A car on the best lap's pace has no gap there.
     */
    @Test
    public void noGapAtTheTracksCrossing() {
        Context context = RuntimeEnvironment.getApplication();
        LatLng[] path = new LatLng[25];
        for (int i = 0; i < path.length; i++) {
            // North and east are counted in steps. For i from 0 to 10 the path runs east to 10,
            // from 11 to 14 north to 4, from 15 to 19 west from 9 back to 5, and from 20 to 23
            // south to 0. So path[23] equals path[5].
            double north = i <= 10 ? 0 : i <= 14 ? i - 10 : i <= 19 ? 4 : 23 - i;
            double east = i <= 10 ? i : i <= 14 ? 10 : i <= 19 ? 24 - i : 5;
            path[i] = new LatLng(LAT + north * STEP, LON + east * STEP);
        }
        VehicleDataDetail[] best = new VehicleDataDetail[path.length];
        for (int i = 0; i < best.length; i++) {
            best[i] = VehicleDataDetail.newBuilder().setTimestamp(i * 1_000_000L)
                    .setRawValue((int) (path[i].latitude * 1e7)).setScale((int) (path[i].longitude * 1e7)).build();
        }
        new LocationDataStore(context).open().insertAll(6L, best, best.length);
        new LapDataDbAdapter(context).open().insertLap(6L, 10L, 1, 0L, 24_000_000L);

        GapCalculationEngine gap = new GapCalculationEngine(context, 10L);
        gap.init();
        gap.start(0L);

        for (int t = 1; t <= 23; t++) {
            gap.updateGap(t * 1_000_000L, new LatLngPoint(path[t]));
        }
        // The matching best-lap fix is the one at 23 s, which gives 0. Matching the start-straight
        // fix at 5 s would give 5 − 23 = −18 s instead.
        assertEquals(0L, gap.getGapMicros());
    }
}
