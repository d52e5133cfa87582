/*
 * Runs track mode on the head unit. Two circular tracks are stored, one degree apart, and the car
 * stands at the centre of one. That nearest track must head the chooser, with no best time yet.
 * lapFix then drives fixes round the circle: one run completes a lap and checks the lap, gap and
 * ghost, and the other never finishes a lap. Each fix is awaited until the race driver has taken
 * it, so fixes are processed strictly one at a time.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.racestate.DriverClock;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A track run on the head unit: the nearest track first, laps, live gap and ghost, review. */
@RunWith(RobolectricTestRunner.class)
public class ProjectedRunModeTrackFragmentTest {
    /**
     * Values are in degrees; a RADIUS of 0.001 is about 111 m of latitude.
     */
    private static final double LAT = 42.0, LON = -83.0, RADIUS = 0.001;
    private final HeadUnit car = new HeadUnit();

    private String text(int id) {
        return ((TextView) car.activity.findViewById(id)).getText().toString();
    }

    /** A circle round (lat, LON) whose start/finish line crosses its bottom. */
    private void track(String name, double lat) {
        // The line's two ends lie 0.0002 degree either side of the circle's lowest point, at LON,
        // written as "lat,lon" in 1e-7 degree integers.
        String a = (long) ((lat - RADIUS - 0.0002) * 1e7) + "," + (long) (LON * 1e7);
        String b = (long) ((lat - RADIUS + 0.0002) * 1e7) + "," + (long) (LON * 1e7);
        // The two end strings a and b are passed twice.
        long id = new TrackMetadataDbAdapter(car.app).open().insertTrack(null, null, null, null, name, null, null,
                null, null, null, null, a, b, a, b, 0f, 0f, null, null, null, null);
        TrackCoordinatesDbAdapter points = new TrackCoordinatesDbAdapter(car.app).open();
        // There are 36 points, one every 10 degrees (PI/18) round the circle.
        for (int i = 0; i < 36; i++) {
            points.insertCoordinate(id, i, (int) ((lat + RADIUS * Math.sin(i * Math.PI / 18)) * 1e7),
                    (int) ((LON + RADIUS * Math.cos(i * Math.PI / 18)) * 1e7), null);
        }
    }

    /** Fix i of laps round the circle at a fix a second, the second lap 10% slower. */
    private void lapFix(int i) {
        // Fix 0 sits 5 degrees before the bottom and each fix adds 10 degrees. The line is
        // therefore crossed between fixes 0 and 1 and again between 36 and 37. Fix 55 is at 455
        // degrees, which is 95 degrees: over the top of the circle on the second lap.
        double angle = -Math.PI / 2 - Math.PI / 36 + i * Math.PI / 18;
        // Fixes come 1 s apart up to fix 37 and 1.1 s apart after it. Fix 55 is at 37 + 18 * 1.1 =
        // 56.8 s past the 100 s base.
        long time = 100_000_000L + (i <= 37 ? i * 1_000_000L : 37_000_000L + (i - 37) * 1_100_000L);
        car.drive(time, 500, (int) ((LAT + RADIUS * Math.sin(angle)) * 1e7),
                (int) ((LON + RADIUS * Math.cos(angle)) * 1e7));
        // Waiting for the driver's last fix to equal this time keeps every fix separate.
        HeadUnit.await(() -> DriverClock.lastFix(car.race.get().getTrackDriver()) == time);
    }

    /** Track choice with the nearest track first, then the run started on it and recording. */
    private ProjectedRunModeTrackFragment startOnNearestTrack() {
        track("loop", LAT);
        track("far", LAT + 1);
        // The car stands at the centre of "loop"; "far" is one degree north.
        car.drive(10_000_000L, 0, (int) (LAT * 1e7), (int) (LON * 1e7));
        car.tap(R.id.btn_track);
        car.tap(R.id.btn_no_video);
        RecyclerView list = (RecyclerView) ((ViewGroup) car.activity.findViewById(R.id.tracks_recycler_view))
                .getChildAt(0);
        // The nearest track is expected at adapter position 1.
        View nearest = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("loop", ((TextView) nearest.findViewById(R.id.track_name)).getText().toString());
        nearest.performClick();
        car.pump();
        assertEquals("N/A", text(R.id.best_time_value));
        car.tap(R.id.start_track_button);
        ProjectedRunModeTrackFragment run = (ProjectedRunModeTrackFragment) car.shown();
        car.tap(R.id.ib_record_button);
        // lapFix reads the track driver, so it must exist before the first fix is sent.
        HeadUnit.await(() -> car.race.get().getTrackDriver() != null);
        return run;
    }

    @Test
    public void trackRunTimesLapsAgainstTheGhost() {
        ProjectedRunModeTrackFragment run = startOnNearestTrack();
        for (int i = 0; i <= 55; i++) {
            lapFix(i);
        }
        // a lap of 36 s done; half-way round the second, 10% slower, the car is behind its ghost
        assertEquals("2", text(R.id.tv_lap_display));
        // The crossings at 0.5 s and 36.5 s give a 36 s lap.
        assertEquals("00:36.000", text(R.id.tv_last_lap));
        assertEquals("00:36.000", text(R.id.tv_best_lap));
        // The second lap is 20.3 s old at fix 55 and has covered 18.5 steps, which the ghost
        // covered in 18.5 s. That is about 1.8 s behind, so the pattern allows +00:01 or +00:02.
        assertTrue(text(R.id.tv_gap_time), text(R.id.tv_gap_time).matches("\\+00:0[12]\\.\\d{3}"));
        Marker ghost = run.googleMap.getMarkers().get(0);
        assertTrue(ghost.isVisible());
        // The tolerance only places the ghost within the circle's span of latitude.
        assertEquals(42.0, ghost.getPosition().latitude, 0.0011);
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTrackFragment
                && text(R.id.tv_best_lap).equals("00:36.000"));
    }

    @Test
    public void trackRunWithoutALapIsReviewed() {
        startOnNearestTrack();
        // Fixes 0 to 10 cross the line once but never close a lap, so no best lap exists.
        for (int i = 0; i <= 10; i++) {
            lapFix(i);
        }
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTrackFragment);
        car.pump();
        car.tap(R.id.play_pause_button);
        assertEquals(car.activity.getString(R.string.min_sec_mil_dash), text(R.id.tv_best_lap));
    }
}
