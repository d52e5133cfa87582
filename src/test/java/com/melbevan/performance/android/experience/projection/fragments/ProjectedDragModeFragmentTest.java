/*
 * Records a drag run from the head unit on scripted GPS fixes, then checks its review against a
 * run stored beforehand. The stored row is the best for 0-60 and the new run is the best for top
 * speed. The fixes go through the HeadUnit in time order, and the test waits on the live readouts
 * before it stops recording.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunStatsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A drag run from the head unit, then its review against the best times. */
@RunWith(RobolectricTestRunner.class)
public class ProjectedDragModeFragmentTest {
    /**
     * Coordinates count 1e-7 degree, so 420000000 is 42.0 degrees; about 90 units make a metre
     * northward.
     */
    private static final int LAT = 420000000, LON = -830000000;
    private final HeadUnit car = new HeadUnit();

    private String text(int id) {
        return ((TextView) car.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dragRunShowsItsTimesAndReviewsThemAgainstTheBest() {
        // the driver's earlier run: faster to 60 mph, slower at the top
        new RunStatsStore(car.app).open().insertRun(99, 2L, 1000, 4000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        car.tap(R.id.btn_drag);
        car.tap(R.id.btn_no_video);
        assertTrue(car.shown() instanceof ProjectedDragModeFragment);
        // A standing fix at 10 s, where the first argument counts a second as 1_000_000, gives the
        // run a position before recording starts.
        car.drive(10_000_000L, 0, LAT, LON);
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> text(R.id.drag_time_display).equals("READY"));

        // rolling off, launched, then on through 60 mph to a quarter mile
        long[] seconds = {12, 13, 16, 17};
        int[] speeds = {50, 200, 900, 1100}, metres = {0, 10, 100, 500};
        for (int i = 0; i < seconds.length; i++) {
            // metres[i] * 90 turns the metre offsets into latitude units, so the last fix is about
            // 500 m north.
            car.drive(seconds[i] * 1_000_000L, speeds[i], LAT + metres[i] * 90, LON);
        }
        // 500 m is 0.3107 miles, shown as 0.31.
        HeadUnit.await(() -> text(R.id.drag_elapsed_distance).equals("0.31 Miles"));
        // The 5 s match the span from the first moving fix at 12 s to the fix at 17 s.
        assertEquals("00:05.000", text(R.id.drag_time_display));

        car.tap(R.id.ib_record_button);
        assertTrue(car.shown() instanceof ProjectedRunReviewDragFragment);
        // If speeds count tenths of km/h, 60 mph is 965.6, which falls between 900 at 16 s and
        // 1100 at 17 s at 16.328 s. That is 4.328 s after 12 s, slower than the stored 4.000.
        assertEquals("4.328", text(R.id.tv_drag_0_60_cur));
        assertEquals("4.000", text(R.id.tv_drag_0_60_best));
        // The stored run was slower at the top, so the new run's 68.4 is also the best.
        assertEquals("68.4", text(R.id.tv_drag_max_speed_cur));
        assertEquals("68.4", text(R.id.tv_drag_max_speed_best));
    }
}
