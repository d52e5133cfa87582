/*
 * Checks that the camera-positioning screen obeys the car's no-video driving status. The entry
 * button is disabled while the status is set, and once the screen is open the preview hides behind
 * a lockout message until the status returns to 0. Every status change goes through drivingStatus,
 * so the UI has handled the event before the test asserts.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.car.hardware.CarSensorEvent;
import android.support.car.hardware.CarSensorManager;
import android.view.View;

import com.melbevan.performance.android.experience.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** While the car reports that no video may be shown, the head unit shows none. */
@RunWith(RobolectricTestRunner.class)
public class LockoutFragmentTest {
    private final HeadUnit car = new HeadUnit();

    /**
     * Sends the status as a driving-status sensor event, then pumps so the screens react before
     * the caller looks at them.
     */
    private void drivingStatus(int status) {
        CarSensorManager.dispatch(new CarSensorEvent(CarSensorManager.SENSOR_TYPE_DRIVING_STATUS, 0, status));
        car.pump();
    }

    @After
    public void park() {
        // Goes back to status 0 after every test, including one that fails while locked out.
        drivingStatus(0);
    }

    @Test
    public void videoIsLockedOutWhileDriving() {
        car.tap(R.id.btn_touring);
        drivingStatus(CarSensorEvent.DRIVE_STATUS_NO_VIDEO);
        assertFalse(car.activity.findViewById(R.id.btn_with_overlays_position_camera).isEnabled());
        // Clears the lockout first, since the button stays disabled under it.
        drivingStatus(0);
        car.tap(R.id.btn_with_overlays_position_camera);
        ProjectedPositionCameraFragment camera = (ProjectedPositionCameraFragment) car.shown();
        assertEquals(View.VISIBLE, camera.mTextureView.getVisibility());

        drivingStatus(CarSensorEvent.DRIVE_STATUS_NO_VIDEO);
        assertEquals(View.INVISIBLE, camera.mTextureView.getVisibility());
        assertEquals(View.VISIBLE, camera.mLockoutMessage.getVisibility());
        // Back at 0, the preview shows again and the message is no longer visible.
        drivingStatus(0);
        assertEquals(View.VISIBLE, camera.mTextureView.getVisibility());
        assertTrue(camera.mLockoutMessage.getVisibility() != View.VISIBLE);
    }
}
