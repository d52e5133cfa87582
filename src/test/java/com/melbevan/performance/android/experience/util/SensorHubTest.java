/*
 * Checks that SensorHub.writeAll(runId) deletes one run with its lap, speed, location,
 * acceleration and fuel rows, while a second run built the same way keeps all of its own. addRun
 * gives each run one row in every sensor table, so every count afterwards is 0 for the deleted run
 * and 1 for the kept one.
 */
package com.melbevan.performance.android.experience.util;

import static org.junit.Assert.assertEquals;

import app.telemetry.Record;
import app.telemetry.Sample;
import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorHubTest {

    private static long addRun(SensorHub hub) {
        // Only the name and the zero values are set; every other run column is passed as null.
        long runId = hub.getLogDatabase().insertRun(0L, null, null, null, null, "run", null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, 0L, null, 0);
        hub.getSpeedAdapter().insertAll(runId, new Settings[]{
                Settings.newBuilder().setTimestamp(1L).setLevel(500).build()}, 1);
        hub.getLocationAdapter().insertAll(runId, new VehicleDataDetail[]{
                VehicleDataDetail.newBuilder().setTimestamp(1L).build()}, 1);
        // Acceleration rows go in through replaceAll, not insertAll; either way, one row with
        // timestamp 1 is stored for runId.
        hub.getAccelAdapter().replaceAll(runId, new Record[]{Record.newBuilder().setTimestamp(1L).build()}, 1);
        hub.getFuelAdapter().insertAll(runId, new Sample[]{Sample.newBuilder().setTimestamp(1L).build()}, 1);
        return runId;
    }

    @Test
    public void writeAllDeletesOneRunWithAllItsRows() {
        SensorHub hub = new SensorHub(RuntimeEnvironment.getApplication());
        long deleted = addRun(hub);
        long kept = addRun(hub);
        // Laps are added through an adapter opened apart from the hub, so writeAll must also clear
        // rows the hub did not write.
        LapDataDbAdapter laps = new LapDataDbAdapter(RuntimeEnvironment.getApplication()).open();
        laps.insertLap(deleted, 3L, 1, 0L, 60_000_000L);
        laps.insertLap(kept, 3L, 1, 0L, 61_000_000L);

        hub.writeAll(deleted);

        RunDbAdapter runs = hub.getLogDatabase();
        assertEquals(0, runs.queryRunByIdNoImage(deleted).getCount());
        assertEquals(1, runs.queryRunByIdNoImage(kept).getCount());
        assertEquals(0, laps.queryByRun(deleted).getCount());
        assertEquals(1, laps.queryByRun(kept).getCount());
        // getCursors returns the three sensor tables under these keys; the fuel rows are checked
        // separately below.
        for (String key : new String[]{"speed_cursor", "location_cursor", "accel_cursor"}) {
            assertEquals(0, hub.getCursors(deleted).get(key).getCount());
            assertEquals(1, hub.getCursors(kept).get(key).getCount());
        }
        assertEquals(0, hub.getFuelAdapter().query(deleted).getCount());
        assertEquals(1, hub.getFuelAdapter().query(kept).getCount());
        hub.shutdown();
    }
}
