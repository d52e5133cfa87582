/*
 * Films a touring run with its live data overlay, using shadows that stand in for the car's
 * rendering and camera frames. The @Before adds one camera with two output sizes and opens the
 * overlay-recording screen. The tests then wait for the first frame to enable recording, drive
 * fixes, and inspect the overlay presentation and the MediaRecorder behind it. Other tests cover a
 * camera that refuses to open and the centring of the drawn route.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.video.LandscapeOverlayPresentation;
import com.melbevan.performance.android.experience.video.OverlayCameraRecorder;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A touring run from the head unit is filmed with its live data overlay. Robolectric plays the
 * car's camera (camera2, MediaRecorder, virtual display); the shadows below play what it leaves out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProjectedRunModeVideoTest.ShadowRenderedTextureView.class,
        ProjectedRunModeVideoTest.ShadowStreamingCaptureSession.class})
public class ProjectedRunModeVideoTest {
    // Coordinates count 1e-7 degree: about 90 units make a metre northward, and about 120 make a
    // metre eastward at this latitude.
    private static final int LAT = 420000000, LON = -830000000;
    private final HeadUnit car = new HeadUnit();

    /** The renderer's first frame after a TextureView is laid out gives it its surface. */
    @Implements(TextureView.class)
    public static class ShadowRenderedTextureView extends ShadowTextureView {
        @RealObject private TextureView view;

        @Implementation
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            // Runs TextureView's own onSizeChanged first, through the @Direct reflector, so layout
            // behaves as on a device.
            reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
            // Only attached views with no surface yet get one, so a later resize never replaces
            // the surface or calls the listener again.
            if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                // Posting makes the surface arrive on a later looper turn, after the layout that
                // triggered it.
                view.post(() -> {
                    SurfaceTexture surface = new SurfaceTexture(false);
                    // Writes mSurface directly so getSurfaceTexture reports it and the check above
                    // stays false afterwards.
                    reflector(TextureViewReflector.class, view).setSurface(surface);
                    // The listener may not be set yet; if so, the surface is still kept for later.
                    if (view.getSurfaceTextureListener() != null) {
                        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(),
                                view.getHeight());
                    }
                });
            }
        }
    }

    // @Direct reaches the real onSizeChanged without looping back into the shadow, and @Accessor
    // writes the private mSurface field.
    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }

    /** The camera's frames: each repeating request starts with the device's next frame. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowStreamingCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject private CameraCaptureSessionImpl session;
        /**
         * Counts up from 0 for each session, one frame per repeating request.
         */
        private long frameNumber;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                Handler handler) throws CameraAccessException {
            long frame = frameNumber++;
            // The start callback is posted on the caller's handler, so it arrives on the thread
            // the app chose, with a timestamp of 0.
            handler.post(() -> callback.onCaptureStarted(session, request, 0L, frame));
            // The parent shadow still does its own handling of the request.
            return super.setRepeatingRequest(request, callback, handler);
        }
    }

    /** A camera service that refuses the open, as when another app holds the camera. */
    @Implements(CameraManager.class)
    public static class ShadowBusyCameraManager extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // Every open fails with CAMERA_IN_USE, before any device callback runs.
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    @Before
    public void carHasACamera() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The camera offers 1920x1080 and 1280x720; the filming test expects 1280 to be chosen.
        shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080))
                        .addOutputSize(new Size(1280, 720)).build());
        // The camera is registered as "0" before any screen opens.
        shadowOf((CameraManager) car.app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        car.cameraPlayed = true;
        car.tap(R.id.btn_touring);
        car.tap(R.id.btn_with_overlays);
        // A standing fix at 10 s is in place before recording begins.
        car.drive(10_000_000L, 0, LAT, LON);
    }

    // Overlay views live in the presentation, not the activity, so they are looked up there.
    private static String text(LandscapeOverlayPresentation overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    @Test
    public void touringRunIsFilmedWithItsLiveOverlayThenReviewed() {
        View record = car.activity.findViewById(R.id.ib_record_button);
        // the camera's first frame enables recording
        HeadUnit.await(record::isEnabled);
        car.tap(R.id.ib_record_button);
        // The recorder is held in a private field, read by reflection.
        OverlayCameraRecorder camera = ReflectionHelpers.getField(car.recorder, "videoRecorder");
        LandscapeOverlayPresentation overlay = camera.getPresentation();
        HeadUnit.await(() -> text(overlay, R.id.tv_tour_time_value).compareTo("00:00.000") > 0);
        // 100 m north, then another 100 m
        car.drive(15_000_000L, 300, LAT + 100 * 90, LON);
        car.drive(20_000_000L, 300, LAT + 200 * 90, LON);
        // The two 100 m legs make 200 m, which is 0.1243 miles.
        HeadUnit.await(() -> text(overlay, R.id.tv_tour_miles_value).equals("0.124"));
        assertTrue(overlay.isShowing());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.ll_tour_time_chart).getVisibility());
        // Two private fields lead down to the MediaRecorder that encodes the presentation.
        ShadowMediaRecorder encoder = shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(camera, "presentationRecorder"), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, encoder.getState());
        assertEquals(1280, encoder.getVideoWidth());

        // The run id is taken before stopping, while the run screen is still shown.
        long runId = ((ProjectedRunModeFragment) car.shown()).runId;
        car.tap(R.id.ib_record_button);
        HeadUnit.await(() -> car.shown() instanceof ProjectedRunReviewTouringFragment);
        // Stopping the run releases the encoder, not merely stops it.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, encoder.getState());
        // the recording is saved under the run's video path
        RunDbAdapter runs = new RunDbAdapter(car.app).open();
        // The saved run row holds the base name of the video file.
        String video = RunHolder.fromCursor(runs.queryRunByIdNoImage(runId)).getVideoPath();
        runs.close();
        // Exactly one file was handed to the media scanner: the photo directory, the run's video
        // path and ".mp4".
        assertEquals(Set.of(DisplayFormatter.getPhotoDirectory() + video + ".mp4"),
                ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    @Config(shadows = ShadowBusyCameraManager.class)
    public void cameraThatCannotBeOpenedShowsTheCameraNotice() {
        // No tap is needed: the refused open from the @Before's screen leads to the failure
        // screen.
        HeadUnit.await(() -> car.shown() instanceof ProjectedCameraFailureFragment);
        assertEquals(car.activity.getString(R.string.title_camera_problems),
                ((TextView) car.activity.findViewById(R.id.tv_title)).getText().toString());
    }

    /** The first and last columns of the bitmap that hold a drawn pixel. */
    private static int[] inkedColumns(Bitmap bitmap) {
        // Starting at width and -1 means a blank bitmap returns {width, -1}; any nonzero pixel
        // counts as drawn.
        int first = bitmap.getWidth(), last = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    first = Math.min(first, x);
                    // x rises, so the last drawn column seen is the rightmost.
                    last = x;
                }
            }
        }
        return new int[] {first, last};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void liveTrackOverlayStaysCentredWhenTheRouteTurns() {
        View record = car.activity.findViewById(R.id.ib_record_button);
        HeadUnit.await(record::isEnabled);
        car.tap(R.id.ib_record_button);
        OverlayCameraRecorder camera = ReflectionHelpers.getField(car.recorder, "videoRecorder");
        LandscapeOverlayPresentation overlay = camera.getPresentation();
        GeneratedTrackView track = overlay.findViewById(R.id.track_view);
        HeadUnit.await(() -> text(overlay, R.id.tv_tour_time_value).compareTo("00:00.000") > 0);
        // 300 m north, then 50 m east: the route widens on screen but keeps its scale
        car.drive(15_000_000L, 300, LAT + 100 * 90, LON);
        car.drive(20_000_000L, 300, LAT + 200 * 90, LON);
        car.drive(25_000_000L, 300, LAT + 300 * 90, LON);
        // 50 * 120 units is about 50 m east at 42 degrees north.
        car.drive(30_000_000L, 300, LAT + 300 * 90, LON + 50 * 120);
        // the east leg is drawn, and the whole route sits in the middle of the view
        HeadUnit.await(() -> inkedColumns(track.getMapBitmap())[1] - inkedColumns(track.getMapBitmap())[0] > 20);
        int[] columns = inkedColumns(track.getMapBitmap());
        // The midpoint of the drawn columns must lie within 2 px of the view's centre.
        assertEquals(track.getWidth() / 2.0, (columns[0] + columns[1]) / 2.0, 2.0);
    }
}
