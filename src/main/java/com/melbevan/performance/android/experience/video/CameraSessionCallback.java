/*
 * Tracks the capture session that onCameraOpened asks for: it publishes the session to the
 * recorder once it is configured and clears it once it is closed. Together with onCameraOpened it
 * shares sessionSemaphore, a one-permit semaphore that is also handed to the opener.
 * onCameraOpened acquires the permit before createCaptureSession, and the configured and
 * configure-failed callbacks here both release it, so the next acquire does not block. These
 * callbacks run on the background handler passed to createCaptureSession.
 */
package com.melbevan.performance.android.experience.video;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    final OverlayCameraRecorder recorder;

    CameraSessionCallback(OverlayCameraRecorder overlayCameraRecorder) {
        this.recorder = overlayCameraRecorder;
    }

    @Override
    public void onActive(CameraCaptureSession cameraCaptureSession) {
        Log.v(OverlayCameraRecorder.LOG_TAG, "onActive session: " + cameraCaptureSession + " camId: " + cameraCaptureSession.getDevice().getId());
        super.onActive(cameraCaptureSession);
    }

    @Override
    public void onClosed(CameraCaptureSession session) {
        Log.v(OverlayCameraRecorder.LOG_TAG, "onClosed session: " + session + " camId: " + session.getDevice().getId());
        super.onClosed(session);
        // With the field cleared, startPreview and resumePreview return early instead of sending
        // requests to a closed session.
        this.recorder.captureSession = null;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
        Log.e(OverlayCameraRecorder.LOG_TAG, "onConfigureFailed! session: " + cameraCaptureSession + " camId: " + cameraCaptureSession.getDevice().getId());
        // The permit is released even on failure, because a permit left held would block the next
        // onCameraOpened in acquire().
        this.recorder.sessionSemaphore.release();
    }

    @Override
    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "onConfigured session: " + cameraCaptureSession + " camId: " + cameraCaptureSession.getDevice().getId());
        // Must be stored before startPreview, which returns without sending a request while
        // captureSession is null.
        this.recorder.captureSession = cameraCaptureSession;
        this.recorder.startPreview();
        // The permit is released only after the repeating request has been issued.
        this.recorder.sessionSemaphore.release();
    }

    @Override
    public void onReady(CameraCaptureSession cameraCaptureSession) {
        Log.v(OverlayCameraRecorder.LOG_TAG, "onReady session: " + cameraCaptureSession + " camId: " + cameraCaptureSession.getDevice().getId());
        if (this.recorder.captureSession == null) {
            this.recorder.startPreview();
        }
        super.onReady(cameraCaptureSession);
    }
}
