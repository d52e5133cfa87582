/*
 * Receives the camera device's lifecycle events from StickyCamera2Opener and keeps the recorder's
 * cameraDevice field in step with them: it is set on open and cleared on disconnect or error. A
 * successful open is handed to the main thread, where the recorder builds its capture session.
 * Errors close every device it can reach and pass the error code on to the recorder's listener.
 */
package com.melbevan.performance.android.experience.video;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

class CameraDeviceCallback extends CameraDevice.StateCallback {

    final OverlayCameraRecorder recorder;

    CameraDeviceCallback(OverlayCameraRecorder overlayCameraRecorder) {
        this.recorder = overlayCameraRecorder;
    }

    @Override
    public void onClosed(CameraDevice camera) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "StickOpener onClosed, id: " + camera.getId());
        super.onClosed(camera);
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "StickOpener onDisconnected id: " + camera.getId());
        camera.close();
        this.recorder.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        // camera is null when the opener gives up after attempts that opened no device.
        Log.e(OverlayCameraRecorder.LOG_TAG, "StickOpener id: " + (camera != null ? camera.getId() : null) + " onError: " + error);
        if (camera != null)
            camera.close();
        // The stored device may differ from the argument, or may exist when the argument is null,
        // so it is closed as well.
        if (this.recorder.cameraDevice != null)
            this.recorder.cameraDevice.close();
        this.recorder.cameraDevice = null;
        this.recorder.listener.onCameraError(error);
    }

    @Override
    public void onOpened(CameraDevice camera) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "StickOpener onOpened...");
        // release() nulls mainHandler, so a device that opens after release is closed here rather
        // than left open with no owner.
        if (this.recorder.mainHandler == null) {
            camera.close();
            return;
        }
        // Set before posting, so startPreview finds the device once the session is configured.
        this.recorder.cameraDevice = camera;
        this.recorder.mainHandler.post(() -> this.recorder.onCameraOpened(camera));
    }
}
