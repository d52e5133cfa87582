/*
 * Builds a track whose start/finish is a short north–south line, records a run circling it three
 * times, and checks that computeLapSegments returns each lap's start and end and stores one lap
 * row for each.
 */
package com.melbevan.performance.android.experience.geo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.util.Pair;

import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LapCalculationEngineTest {
    private static final double LAT = 42.0, LON = -83.0, R = 0.001;

    static String point(double lat, double lon) {
        // Encodes a point as its latitude and longitude multiplied by 1e7, truncated and joined
        // with a comma.
        return (long) (lat * 1e7) + "," + (long) (lon * 1e7);
    }

    /**
     * Three times round a circle, 36 fixes a loop one second apart, from half a step before the
     * start/finish line at the bottom of the circle, which the car crosses eastwards.
     */
    @Test
    public void lapsOfARunAreFoundAtEachCrossing() {
        Context context = RuntimeEnvironment.getApplication();
        TrackMetadataDbAdapter tracks = new TrackMetadataDbAdapter(context).open();
        // a and b lie 0.0002° south and north of the circle's lowest point, so the line between
        // them cuts the path there.
        String a = point(LAT - R - 0.0002, LON), b = point(LAT - R + 0.0002, LON);
        long trackId = tracks.insertTrack(null, null, null, null, "loop", null, null, null, null, null, null,
                a, b, a, b, 0f, 0f, null, null, null, null);
        RunDbAdapter runs = new RunDbAdapter(context).open();
        long runId = runs.insertRun(trackId, null, null, null, null, "run", null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, 0L, null, 0);
        // 110 fixes reach past the fourth crossing, which closes the third lap.
        VehicleDataDetail[] fixes = new VehicleDataDetail[3 * 36 + 2];
        for (int i = 0; i < fixes.length; i++) {
            // Steps of π/18 are 10° counterclockwise, so at the bottom of the circle the car heads
            // east. Starting 5° early puts the first crossing midway between fixes 0 and 1, at
            // 500,000 µs.
            double angle = -Math.PI / 2 - Math.PI / 36 + i * Math.PI / 18;
            fixes[i] = VehicleDataDetail.newBuilder().setTimestamp(i * 1_000_000L)
                    .setRawValue((int) ((LAT + R * Math.sin(angle)) * 1e7))
                    .setScale((int) ((LON + R * Math.cos(angle)) * 1e7)).build();
        }
        new LocationDataStore(context).open().insertAll(runId, fixes, fixes.length);

        ArrayList<Pair<Long, Long>> laps = runs.computeLapSegments(runId);

        assertEquals(3, laps.size());
        for (int lap = 0; lap < 3; lap++) {
            // Starts fall at 0.5, 36.5 and 72.5 s. The 1000 µs slack absorbs the truncation of the
            // coordinates to 1e7 units.
            assertEquals(500_000L + lap * 36_000_000L, laps.get(lap).first, 1000);
            assertEquals(36_000_000L, laps.get(lap).second - laps.get(lap).first, 1000);
        }
        assertEquals(3, new LapDataDbAdapter(context).open().queryByRunAndTrack(runId, trackId).getCount());
    }
}
