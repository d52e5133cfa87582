/*
 * Records a touring run from the head unit on scripted GPS fixes and checks the live timer, the
 * distance, the position marker and the route line. After the run stops, the review map must draw
 * the same route. The test waits on each readout, since the fixes reach the screen asynchronously.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.melbevan.performance.android.experience.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A touring run from the head unit with its live map, timer and distance, then its review. */
@RunWith(RobolectricTestRunner.class)
public class ProjectedRunModeFragmentTest {
    /**
     * Coordinates count 1e-7 degree; about 90 latitude units make a metre.
     */
    private static final int LAT = 420000000, LON = -830000000;
    private final HeadUnit car = new HeadUnit();

    private String text(int id) {
        return ((TextView) car.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void touringRunIsRecordedShownLiveAndReviewed() {
        car.tap(R.id.btn_touring);
        car.tap(R.id.btn_no_video);
        ProjectedRunModeFragment run = (ProjectedRunModeFragment) car.shown();
        car.drive(10_000_000L, 0, LAT, LON);
        car.tap(R.id.ib_record_button);
        // The timer rising above zero shows that recording has begun before any moving fix is
        // sent.
        HeadUnit.await(() -> text(R.id.tv_tour_time_value).compareTo("00:00.000") > 0);
        // 100 m north, another 100 m, then standing there
        car.drive(15_000_000L, 300, LAT + 100 * 90, LON);
        car.drive(20_000_000L, 300, LAT + 200 * 90, LON);
        car.drive(21_000_000L, 0, LAT + 200 * 90, LON);
        // 200 m is 0.1243 miles.
        HeadUnit.await(() -> text(R.id.tv_tour_miles_value).equals("0.124"));
        // The last fix at 21 s is 11 s after the 10 s fix that was current when recording started.
        assertTrue(text(R.id.tv_tour_time_value).startsWith("00:11."));
        // 42.0018 is LAT plus 200 * 90 units, the last position.
        assertEquals(42.0018, run.googleMap.getMarkers().get(0).getPosition().latitude, 1e-7);
        assertTrue(run.googleMap.getPolylines().get(0).getPoints().size() >= 2);

        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTouringFragment);
        ProjectedRunReviewTouringFragment review = (ProjectedRunReviewTouringFragment) car.shown();
        // A one-element array lets the async map callback hand back the map.
        GoogleMap[] map = new GoogleMap[1];
        review.mMapView.getMapAsync(m -> map[0] = m);
        // The route is only read once the map exists and the loading bar is gone.
        HeadUnit.await(() -> map[0] != null && review.mRunLoadingBar.getVisibility() == View.GONE);
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(42.0018, route.get(route.size() - 1).latitude, 1e-7);
    }
}
