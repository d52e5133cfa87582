/*
 * Walks the head unit's drive-mode and playback-mode choices. It checks which run screen each pair
 * opens, the mode numbers stored in default preferences, and which camera actions are sent. It
 * also tests the camera-positioning step, whose continue button waits for a texture and then a
 * first frame, and the car menu leaving that step before any preview.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.view.View;

import com.melbevan.performance.android.experience.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The driver picks a drive mode and a playback mode, and may position the camera first. */
@RunWith(RobolectricTestRunner.class)
public class ProjectedSelectDriveFragmentTest {
    private final HeadUnit car = new HeadUnit();
    /**
     * These are the same default preferences the app writes its chosen modes to.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(car.app);

    @Test
    public void touringWithoutVideoOpensTheTouringRunScreen() {
        assertTrue(car.shown() instanceof ProjectedSelectDriveFragment);
        car.tap(R.id.btn_touring);
        assertTrue(car.shown() instanceof ProjectedSelectPlaybackModeFragment);
        car.tap(R.id.btn_no_video);
        assertTrue(car.shown() instanceof ProjectedRunModeFragment);
        // Touring with no video stores 0 for both the run mode and the overlay mode.
        assertEquals(0, prefs.getInt("pref_default_run_mode", -1));
        assertEquals(0, prefs.getInt("pref_default_video_overlay", -1));
        // Without video, no camera action is ever requested.
        assertTrue(car.cameraActions.isEmpty());
    }

    @Test
    public void cameraIsPositionedBeforeADragRun() {
        car.tap(R.id.btn_drag);
        car.tap(R.id.btn_with_overlays_position_camera);
        ProjectedPositionCameraFragment camera = (ProjectedPositionCameraFragment) car.shown();
        // Drag with overlays plus camera positioning stores overlay mode 4.
        assertEquals(4, prefs.getInt("pref_default_video_overlay", -1));
        assertEquals(View.VISIBLE, camera.mDragMeter.getVisibility());
        // Continue stays disabled until the camera has delivered a frame.
        assertFalse(camera.mContinue.isEnabled());

        // The platform hands the preview its texture; then the camera sends its first frame.
        camera.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 800, 400);
        car.pump();
        // The preview is requested once, and only after the texture is available.
        assertEquals("[ACTION_PREVIEW]", car.cameraActions.toString());
        // The camera's first frame arrives through the recorder's callback.
        car.recorder.onFirstFrame();
        car.pump();
        assertTrue(camera.mContinue.isEnabled());
        car.tap(R.id.continue_button);
        assertTrue(car.shown() instanceof ProjectedDragModeFragment);
    }

    @Test
    public void carMenuLeavesTheCameraBeforeItsPreview() {
        car.tap(R.id.btn_track);
        car.tap(R.id.btn_no_overlays_position_camera);
        assertTrue(car.shown() instanceof ProjectedPositionCameraFragment);
        // Root menu item 1 returns to drive selection; no texture was given, so no preview had
        // started.
        car.activity.getCarUiController().getMenuController().getRootMenuAdapter().onMenuItemClicked(1);
        car.pump();
        assertTrue(car.shown() instanceof ProjectedSelectDriveFragment);
    }
}
