/*
 * Drives the race-state service end to end in each run mode, with car packets fed through the
 * vendor extension service. startRun sets the mode and track preferences, connects the vendor
 * service, creates the run and then hands the start intents on in order: first RunLauncher's
 * intent to the vendor service, then the vendor service's follower intent to RaceStateService.
 * Each test then waits for its mode's driver to appear with its vendorService attached, feeds
 * timed fixes and checks the computed times. stopRun hands the stop intents on the same way and
 * waits until all three drivers are gone.
 */
package com.melbevan.performance.android.experience.services.racestate;

import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.await;
import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.connect;
import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.drive;
import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.idle;
import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.packet;
import static com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerServiceTest.started;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Each run is created by RunLauncher; the vendor service starts its follower here. */
@RunWith(RobolectricTestRunner.class)
public class RaceStateServiceTest {
    /**
     * Positions are in E7 degrees, and one metre of latitude is about 90 E7 units, so LAT + 100 *
     * 90 lies roughly 100 m north of LAT.
     */
    private static final int LAT = 420000000, LON = -830000000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<RaceStateService> race = Robolectric.buildService(RaceStateService.class);
    private ServiceController<VendorExtensionManagerService> vendor;

    /**
     * Starts the vendor service with IDs 1 to 3 and the race service with IDs 1 and 2. A test must
     * call startRun once and then stopRun once, in that order, so the IDs match the sequence.
     */
    private long startRun(int mode, long trackId) {
        // commit rather than apply writes the preferences at once, so RunLauncher reads this mode
        // and track when it creates the run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_default_run_mode", mode)
                .putString("pref_default_track_id", "" + trackId).commit();
        vendor = connect(app, race);
        // the car is parked before the run
        CarVendorExtensionManager.deliver(packet(drive(10_000_000L, 0, 800, LAT, LON)));
        // Waiting for rpm 800 shows the parser has consumed the packet before the run begins.
        await(() -> vendor.get().getRpmStore().getRpm() == 800);
        long runId = RunLauncher.createDefaultRun(app, null);
        // The next started intent for the vendor service is the one RunLauncher just issued.
        // Idling the parser looper lets the vendor service act on it and start its follower on
        // RaceStateService, whose intent the next line picks up.
        vendor.withIntent(started(app, VendorExtensionManagerService.class)).startCommand(0, 2);
        idle(vendor.get());
        race.withIntent(started(app, RaceStateService.class)).startCommand(0, 1);
        return runId;
    }

    private void stopRun() {
        // Uses the same hand-off as startRun, but with the stop intents.
        RunLauncher.stopVendorRecording(app, null);
        vendor.withIntent(started(app, VendorExtensionManagerService.class)).startCommand(0, 3);
        idle(vendor.get());
        race.withIntent(started(app, RaceStateService.class)).startCommand(0, 2);
        RaceStateService service = race.get();
        // A driver returns to null only after the service has handled the stop, so the test waits
        // for all three drivers to be gone before it reads the stored results.
        await(() -> service.getDragDriver() == null && service.getTrackDriver() == null
                && service.getTouringDriver() == null);
    }

    @After
    public void stopServices() {
        // Both controllers are destroyed after every test. Each test must therefore have called
        // startRun, or vendor is still null.
        vendor.destroy();
        race.destroy();
    }

    @Test
    public void dragRunTimesItsMilestonesAndSavesThem() {
        // Mode 2 makes RaceStateService create a drag driver. No track is used in this mode.
        long runId = startRun(2, 0);
        await(() -> race.get().getDragDriver() != null && race.get().getDragDriver().vendorService != null);
        DragModeDriver drag = race.get().getDragDriver();
        // The driver must be in state 2 before any samples are fed.
        await(() -> drag.state == 2);
        // still, rolling off, launched, then on through 100 km/h with about 100 m and 500 m behind
        long[] times = {11, 12, 13, 16, 17};
        // Speeds are in tenths of km/h, so 900 and 1100 mean 90 and 110 km/h.
        int[] speeds = {0, 50, 200, 900, 1100}, metres = {0, 0, 10, 100, 500};
        for (int i = 0; i < times.length; i++) {
            // Times are in seconds scaled to microseconds. For example, 16 becomes 16,000,000 µs.
            CarVendorExtensionManager.deliver(packet(drive(times[i] * 1_000_000L, speeds[i], 3000,
                    LAT + metres[i] * 90, LON)));
            int speed = speeds[i];
            // Each sample is processed before the next one is delivered, so the driver always sees
            // them in time order.
            await(() -> drag.currentSpeed != null && drag.currentSpeed.getSpeedKmphE1() == speed);
        }
        await(() -> drag.isKph100Done() && drag.isFourHundredDone());
        // 1000 (100 km/h) lies halfway between 900 at 16 s and 1100 at 17 s. That gives 16.5 s,
        // minus the 12 s roll-off sample, which is 4.5 s.
        assertEquals(4500L, drag.getZeroTo100KphMs());
        // 60 mph is about 965.6 in tenths of km/h. That is 65.6/200 of the way from 16 s to 17 s,
        // giving 16.328 s, minus 12 s, which is 4328 ms.
        assertEquals(4328L, drag.getZeroTo60MphMs());
        // 400 m is three quarters of the way from 100 m at 16 s to 500 m at 17 s. That gives 16.75
        // s, about 4750 ms after roll-off, within the 10 ms tolerance.
        assertEquals(4755L, drag.getFourHundredMetersMs(), 10);
        stopRun();

        Cursor stats = new RunStatsStore(app).open().findByRunId(runId);
        assertEquals(4500L, stats.getLong(stats.getColumnIndex("drag_0_100_kph_ms")));
        // The stored start time is the 12 s sample, where speed first rose above zero, not the 11
        // s sample where the car stood still.
        assertEquals(12_000_000L, stats.getLong(stats.getColumnIndex("drag_start_time")));
        assertEquals(1100, stats.getInt(stats.getColumnIndex("max_speed_e1")));
    }

    /**
     * Round a circle of 36 fixes from half a step before the start/finish line: the first lap at a
     * fix a second, the next 10% slower.
     */
    @Test
    public void trackRunStoresItsLapAndGivesTheGap() {
        // A circle of radius 0.001° around (42, -83). Its lowest point, at angle -π/2, lies on the
        // start/finish line.
        double lat = 42.0, lon = -83.0, r = 0.001;
        // a and b lie 0.0002° below and above the circle's lowest point, so the segment between
        // them crosses the path there. Both strings are "latE7,lonE7".
        String a = (long) ((lat - r - 0.0002) * 1e7) + "," + (long) (lon * 1e7);
        String b = (long) ((lat - r + 0.0002) * 1e7) + "," + (long) (lon * 1e7);
        long trackId = new TrackMetadataDbAdapter(app).open().insertTrack(null, null, null, null, "loop", null, null,
                null, null, null, null, a, b, a, b, 0f, 0f, null, null, null, null);
        long runId = startRun(1, trackId);
        await(() -> race.get().getTrackDriver() != null && race.get().getTrackDriver().vendorService != null);
        TrackModeDriver track = race.get().getTrackDriver();
        for (int i = 0; i <= 55; i++) {
            // Each step is π/18 (10°), so 36 fixes make one circle. The first fix lies 5° before
            // the line, so the car crosses the line between fixes 0 and 1.
            double angle = -Math.PI / 2 - Math.PI / 36 + i * Math.PI / 18;
            // Fixes 0 to 37 come 1 s apart. After that the gap is 1.1 s, so the lap after the
            // crossing at about 136.5 s is 10% slower.
            long time = 100_000_000L + (i <= 37 ? i * 1_000_000L : 37_000_000L + (i - 37) * 1_100_000L);
            CarVendorExtensionManager.deliver(packet(drive(time, 500, 3000, (int) ((lat + r * Math.sin(angle)) * 1e7),
                    (int) ((lon + r * Math.cos(angle)) * 1e7))));
            // The test waits until the driver has taken in each fix before sending the next, so no
            // line crossing is skipped.
            await(() -> track.lastLocation.getTimestamp() == time);
        }
        Cursor laps = new LapDataDbAdapter(app).open().queryByRunAndTrack(runId, trackId);
        // Crossings happen at about 100.5 s and 136.5 s, so only one full lap is stored by fix 55.
        assertEquals(1, laps.getCount());
        // The lap time is 136.5 s − 100.5 s = 36 s, with a tolerance of 1 ms.
        assertEquals(36_000_000L, laps.getLong(laps.getColumnIndex("duration_micros")), 1000);
        // 18 fixes into the second lap the car is where the first lap was 1.8 s earlier
        assertEquals(-1_800_000L, track.getTrackSession().getGapMicros(), 200_000);
        // Lap 1 is complete, so the timer is now counting lap 2.
        assertEquals(2, track.getLapTimer().getCurrentLap());
        stopRun();
    }

    @Test
    public void touringRunGivesTimeAndDistance() {
        // Mode 0 makes RaceStateService create a touring driver.
        startRun(0, 0);
        await(() -> race.get().getTouringDriver() != null && race.get().getTouringDriver().vendorService != null);
        TouringModeDriver touring = race.get().getTouringDriver();
        // One fix about 100 m north of the parked fix, taken 5 s after it.
        CarVendorExtensionManager.deliver(packet(drive(15_000_000L, 300, 2000, LAT + 100 * 90, LON)));
        await(() -> touring.lapState.getTimestamp() == 15_000_000L && touring.getTotalDistance() > 0);
        // About 100 m is expected, within a 0.5 m tolerance.
        assertEquals(100.0, touring.getTotalDistance(), 0.5);
        // 100 m is about 0.0621 miles, shown to three decimals.
        assertEquals("0.062", touring.getDistanceText());
        // Elapsed time runs from the parked sample at 10 s to this one at 15 s.
        assertEquals(5_000_000L, touring.elapsedTime, 100_000);
        stopRun();
    }
}
