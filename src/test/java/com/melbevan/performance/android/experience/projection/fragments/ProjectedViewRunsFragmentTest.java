/*
 * Records a run from the head unit and turns it into a track from its review. One test reaches the
 * review again through the runs list opened from the car menu; the other drives a square lap that
 * returns through its start point. Both check the announcement and that exactly one track was
 * stored.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The head unit's list of runs opens a run's review, where a track is made from the run. */
@RunWith(RobolectricTestRunner.class)
public class ProjectedViewRunsFragmentTest {
    /**
     * Coordinates count 1e-7 degree: about 90 units make a metre north, and about 120 make a metre
     * east at 42 degrees.
     */
    private static final int LAT = 420000000, LON = -830000000;
    private final HeadUnit car = new HeadUnit();

    private String text(int id) {
        return ((TextView) car.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void runFromTheListBecomesATrack() {
        car.tap(R.id.btn_touring);
        car.tap(R.id.btn_no_video);
        car.drive(10_000_000L, 0, LAT, LON);
        car.tap(R.id.ib_record_button);
        for (int i = 1; i <= 4; i++) {
            // The four fixes, 5 s apart, each go 100 m further north, 400 m in all.
            car.drive(10_000_000L + i * 5_000_000L, 300, LAT + i * 100 * 90, LON);
        }
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTouringFragment);

        // Root menu item 2 opens the list of runs.
        car.activity.getCarUiController().getMenuController().getRootMenuAdapter().onMenuItemClicked(2);
        car.pump();
        assertTrue(car.shown() instanceof ProjectedViewRunsFragment);
        // The list's RecyclerView is the container's first child.
        RecyclerView list = (RecyclerView) ((ViewGroup) car.activity.findViewById(R.id.previous_runs_list))
                .getChildAt(0);
        // Only the run just recorded is stored.
        assertEquals(1, list.getAdapter().getItemCount());
        View run = list.findViewHolderForAdapterPosition(0).itemView;
        run.performClick();
        car.pump();
        assertTrue(car.shown() instanceof ProjectedRunReviewTouringFragment);

        car.tap(R.id.create_track_button);
        HeadUnit.await(() -> text(R.id.tv_announcement_text).equals("Track created"));
        // queryAll counts every stored track, and only this one exists.
        assertEquals(1, new TrackMetadataDbAdapter(car.app).open().queryAll().getCount());
    }

    @Test
    public void lapThroughItsStartPointBecomesATrack() {
        car.tap(R.id.btn_touring);
        car.tap(R.id.btn_no_video);
        car.drive(10_000_000L, 0, LAT, LON);
        car.tap(R.id.ib_record_button);
        // a 100 m square lap, north first, that comes back onto the start point and on north
        int[][] lap = {{0, 0}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {0, 0}, {1, 0}};
        for (int i = 0; i < lap.length; i++) {
            // Each lap offset is in 100 m steps, north and east, turned into 90 and 120 units per
            // metre.
            car.drive(15_000_000L + i * 5_000_000L, 300, LAT + lap[i][0] * 100 * 90, LON + lap[i][1] * 100 * 120);
        }
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTouringFragment);

        car.tap(R.id.create_track_button);
        // Waiting only for the exporting message to go, then asserting the text, makes a failed
        // export fail the assertion instead of timing out the wait.
        HeadUnit.await(() -> !text(R.id.tv_announcement_text).equals(
                car.activity.getString(R.string.projected_exporting_run_to_track)));
        assertEquals("Track created", text(R.id.tv_announcement_text));
        assertEquals(1, new TrackMetadataDbAdapter(car.app).open().queryAll().getCount());
    }
}
