/*
 * Records the camera image, composited with an on-screen overlay, into a video file. start() runs
 * a chain on the caller's looper. First, initRecorder polls until the VideoRecorder is prepared.
 * Then initOverlayPresentation shows a presentation on the recorder's virtual display and polls
 * until its texture is visible. Finally, initCamera2 asks StickyCamera2Opener to open camera "0".
 * The device, size and session callback classes write back into the package-visible fields, and
 * onCameraOpened creates the session whose configuration starts the repeating request on the
 * background thread. startRecording succeeds only after that, and release undoes the setup.
 */
package com.melbevan.performance.android.experience.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class OverlayCameraRecorder {

    /**
     * Shared with the callback classes, so their log lines appear under one tag.
     */
    static final String LOG_TAG = "OverlayCameraRecorder";

    private Context context;
    /**
     * Created in start on the caller's looper and nulled in release; callbacks test it for null to
     * detect a released recorder.
     */
    Handler mainHandler;
    private VideoRecorder presentationRecorder;
    /**
     * Package-visible so PreviewSizeListener can set the orientation and rear size and read the
     * rear TextureView.
     */
    LandscapeOverlayPresentation overlayPresentation;
    private StickyCamera2Opener cameraController;

    /**
     * Set by CameraDeviceCallback on open and cleared on disconnect, error or closeCamera.
     */
    CameraDevice cameraDevice;
    /**
     * Created by PreviewSizeListener from the rear TextureView's SurfaceTexture; it is the first
     * surface of the session and the target of every request.
     */
    Surface previewSurface;
    /**
     * Must be set through setExtraSurfaces, possibly to an empty list, before the camera opens,
     * since getSurfaceList and addSurfaceTargets iterate it.
     */
    private List<Surface> extraSurfaces;
    CameraCaptureSession captureSession;
    Size previewSize;
    private StickyCamera2Opener.DeviceListener settings;
    /**
     * One permit, held from createCaptureSession until the session reports configured or failed;
     * the same instance is passed to the opener.
     */
    Semaphore sessionSemaphore;
    /**
     * One callback instance is reused for every repeating request.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CaptureProgressCallback(this);

    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    RecorderListener listener;

    /**
     * starting is set in start, and onCameraOpened clears it and sets ready; while either is true,
     * start returns without doing anything.
     */
    private boolean ready;
    private boolean starting;
    /**
     * Default 720; it is given as the maximum height to both the VideoRecorder and the opener, so
     * it must be set before start.
     */
    private int videoHeight = 720;

    /** Listener for updates on the recording operation */
    public interface RecorderListener {
        /**
         * Called when the Camera has been opened and Capture Session is ready to start
         */
        void onSurfacesReady();

        /**
         * Called if a problem is encountered while trying to open the camera
         * @param errorCode identifier for the error source
         */
        void onCameraError(int errorCode);

        /**
         * Called when the first frame is encountered, signaling recording shortly will commence
         */
        void onFirstFrame();
    }

    public OverlayCameraRecorder(StickyCamera2Opener.DeviceListener settings) {
        this.settings = settings;
    }

    /**
     * Builds on TEMPLATE_RECORD with auto control mode. Both stabilization modes are set to 0
     * (off), autofocus is set to 0 (off), and focus distance 0 puts the lens at infinity in
     * camera2's diopter units.
     */
    private CaptureRequest.Builder createPreviewRequest(CameraDevice camera) throws CameraAccessException {
        CaptureRequest.Builder requestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        requestBuilder.addTarget(this.previewSurface);
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, 0);
        requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, 0);
        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
        return requestBuilder;
    }

    /**
     * Adds the extra surfaces as request targets; previewSurface is already added by
     * createPreviewRequest.
     */
    private CaptureRequest.Builder addSurfaceTargets(CaptureRequest.Builder requestBuilder) {
        for (Surface surface : this.extraSurfaces) {
            requestBuilder.addTarget(surface);
        }
        return requestBuilder;
    }

    /**
     * Runs on the main thread. ready is set and onSurfacesReady fires once createCaptureSession
     * has returned; the session is configured later on the background thread. If it throws, the
     * listener is told of a camera error instead.
     */
    final void onCameraOpened(CameraDevice camera) {
        try {
            // Blocks the main thread if an earlier session still holds the permit.
            this.sessionSemaphore.acquire();
            camera.createCaptureSession(getSurfaceList(), new CameraSessionCallback(this), this.backgroundHandler);
        } catch (Exception e) {
            Log.e(LOG_TAG, "initSurfaces CameraAccessException: " + e.toString());
            // The permit is returned on failure, so a later attempt is not blocked.
            this.sessionSemaphore.release();
            this.listener.onCameraError(CameraDevice.StateCallback.ERROR_CAMERA_DEVICE);
            return;
        }
        Log.d(LOG_TAG, "initSurfaces finished for camId: " + camera.getId());
        // ready becomes true as soon as the session request is accepted, before the session is
        // configured.
        this.ready = true;
        this.starting = false;
        this.listener.onSurfacesReady();
    }

    /**
     * The preview surface comes first, then the extras; camera2 only lets a request target
     * surfaces that the session was created with, and startPreview targets exactly this set.
     */
    private List<Surface> getSurfaceList() {
        List<Surface> surfaces = new ArrayList<>();
        surfaces.add(this.previewSurface);
        for (Surface s : this.extraSurfaces) {
            surfaces.add(s);
        }
        return surfaces;
    }


    /**
     * Called from the session callbacks on the background thread; it returns silently while the
     * device or the session is missing.
     */
    final void startPreview() {
        String message = "selected templateType is not supported by this device!";
        Exception error;
        try {
            if (this.cameraDevice == null)
                return;
            CaptureRequest.Builder requestBuilder = createPreviewRequest(this.cameraDevice);
            addSurfaceTargets(requestBuilder);
            if (this.captureSession == null)
                return;
            this.captureSession.setRepeatingRequest(requestBuilder.build(), this.captureCallback, this.backgroundHandler);
            return;
        } catch (IllegalStateException error2) {
            message = "Camera was already closed!";
            error = error2;
        } catch (CameraAccessException error2) {
            error = error2;
            message = "Camera has disconnected or encountered a fatal error!";
        } catch (IllegalArgumentException error2) {
            // An IllegalArgumentException keeps the default message, because only the other two
            // branches replace it.
            error = error2;
        }
        Log.w(LOG_TAG, message, error);
    }

    /**
     * Runs only after the overlay texture is visible, because the opener needs getOverlaySize.
     */
    private void initCamera2() {
        Log.d(LOG_TAG, "Initializing Camera initCamera()");
        this.cameraController = new StickyCamera2Opener(this.context, "0", this.overlayPresentation.getOverlaySize(),
                new PreviewSizeListener(this), new CameraDeviceCallback(this), this.sessionSemaphore, settings);
        this.cameraController.setMaxHeight(this.videoHeight);
        Log.d(LOG_TAG, "OpeningCamera()");
        this.cameraController.open();
    }

    /**
     * The presentation is built once, on a display context of the recorder's VirtualDisplay.
     * Retries every 250 ms then only recheck isOverlayVisible, because overlayPresentation is
     * already set.
     */
    private void initOverlayPresentation() {
        Log.d(LOG_TAG, "InitOverlayPresentation");
        if (this.overlayPresentation == null) {
            Display display = this.presentationRecorder.getVirtualDisplay().getDisplay();
            Context context = this.context.getApplicationContext().createDisplayContext(display);
            this.overlayPresentation = new LandscapeOverlayPresentation(context, display);
            this.overlayPresentation.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION);
            this.overlayPresentation.show();
        }
        if (!this.overlayPresentation.isOverlayVisible()) {
            Log.d(LOG_TAG, "InitOverlayPresentation surface not ready");
            this.mainHandler.postDelayed(this::initOverlayPresentation, 250L);
            Log.w(LOG_TAG, "mLandscapePresentation surface not ready! postDelayed 250");
            return;
        }
        Log.d(LOG_TAG, "InitOverlayPresentation surface IS ready!!");
        initCamera2();
    }

    private void initRecorder() {
        // start() is called again on each retry, polling every 150 ms until the recorder reports
        // prepared.
        this.presentationRecorder.start();
        if (!this.presentationRecorder.isPrepared()) {
            this.mainHandler.postDelayed(this::initRecorder, 150L);
            Log.w(LOG_TAG, "mPresentationRecorder not prepared! postDelayed 150");
            return;
        }
        initOverlayPresentation();
    }

    /**
     * Camera session and capture callbacks are delivered on this thread through backgroundHandler.
     */
    private void startBackgroundThread() {
        this.backgroundThread = new HandlerThread("OCRCameraBackground");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        this.backgroundHandler.removeCallbacksAndMessages(null);
        if (this.backgroundThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join waits for
            // the thread to end; if join is interrupted, both fields stay set.
            this.backgroundThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        // The camera is closed before its callback thread is stopped.
        closeCamera();
        stopBackgroundThread();
        this.cameraController = null;

        if (this.overlayPresentation != null)
            this.overlayPresentation.cancel();
        this.overlayPresentation = null;

        this.mainHandler.removeCallbacksAndMessages(null);
        // With mainHandler null, late CameraDeviceCallback.onOpened and PreviewSizeListener calls
        // back out instead of touching released state.
        this.mainHandler = null;
        this.sessionSemaphore = null;

        this.presentationRecorder.release();
        this.presentationRecorder = null;

        this.context = null;
        this.listener = null;
        this.sessionSemaphore = null;
        // Clearing ready lets a later start run the whole chain again.
        this.ready = false;
    }

    public void start(Context context, RecorderListener listener, boolean audio) {

        // Repeated calls are ignored while the recorder starts and once it is ready.
        if (this.starting || this.ready)
            return;
        this.starting = true;
        this.context = context;
        this.listener = listener;
        // The caller's thread must have a Looper, since every retry and every camera hand-off is
        // posted to this handler.
        this.mainHandler = new Handler(Looper.myLooper());
        this.presentationRecorder = new VideoRecorder(this.context);
        this.presentationRecorder.setAudioEnabled(audio);
        this.presentationRecorder.setMaxHeight(this.videoHeight);
        this.ready = false;
        // A fresh permit for each start, so a permit left held by an earlier run does not carry
        // over.
        this.sessionSemaphore = new Semaphore(1);
        startBackgroundThread();
        initRecorder();
    }

    /**
     * Only valid between start and release, because presentationRecorder exists only then.
     */
    public void setOutputPath(String path) {
        this.presentationRecorder.setFileName(path);
    }

    public void setExtraSurfaces(List<Surface> surfaces) {
        this.extraSurfaces = surfaces;
    }

    /**
     * Rejects zero and negative values: setVideoHeight(-1) returns false and keeps 720. A new
     * value affects only the next start.
     */
    public boolean setVideoHeight(int height) {
        if(height <= 0)
            return false;
        this.videoHeight = height;
        return true;
    }

    public LandscapeOverlayPresentation getPresentation() {
        return this.overlayPresentation;
    }

    /**
     * Returns false until onCameraOpened has finished and the encoder reports prepared.
     */
    public boolean startRecording() {
        // Both conditions are required: the session must have been requested and the encoder must
        // still report prepared.
        if (this.ready && this.presentationRecorder.isPrepared()) {
            this.presentationRecorder.startRecording();
            return true;
        }
        return false;
    }


    /**
     * Does nothing until initCamera2 has created the controller. Stopping the recording and
     * closing the camera each have their own try block, so a failed stop still closes the device.
     */
    public void closeCamera() {
        if (this.cameraController == null)
            return;
        try {
            this.presentationRecorder.stopRecording();
        } catch (Exception e) {
            Log.e(LOG_TAG, "unknown error closing capture session: ", e);
        }
        try {
            this.cameraController.close();
            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
        } catch (Exception e2) {
            Log.e(LOG_TAG, "error closing device: ", e2);
        }
    }

    /**
     * Unlike startPreview, this request targets only previewSurface, not the extra surfaces.
     */
    public void resumePreview() {
        String message = "selected templateType is not supported by this device!";
        Exception error;
        try {
            if (this.captureSession == null)
                return;
            CaptureRequest.Builder requestBuilder = createPreviewRequest(this.cameraDevice);
            this.captureSession.setRepeatingRequest(requestBuilder.build(), this.captureCallback, this.backgroundHandler);
            return;
        } catch (IllegalStateException error2) {
            message = "Camera was already closed!";
            error = error2;
        } catch (CameraAccessException error2) {
            error = error2;
            message = "Camera has disconnected or encountered a fatal error!";
        } catch (IllegalArgumentException error2) {
            error = error2;
        }
        Log.w(LOG_TAG, message, error);
    }
}
