/*
 * Reacts to camera availability changes for FPVRecorderService, on the handler that the service
 * passes at registration. When a camera becomes available and a start is pending, it starts the
 * recorder and reports the preview state to the listener. When a camera becomes unavailable, it
 * drops any pending start.
 */
package com.melbevan.performance.android.experience.services;

import android.hardware.camera2.CameraManager;
import android.util.Log;

class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback {

    final FPVRecorderService service;

    CameraAvailabilityCallback(FPVRecorderService service) {

        this.service = service;
    }

    @Override
    public void onCameraAvailable(String cameraId) {

        Log.d(FPVRecorderService.TAG, "onCameraAvailable " + service.recorderState + " " + service.pendingStart);
        super.onCameraAvailable(cameraId);

        // The start runs synchronously on the callback thread before the flag is cleared, and
        // startRecorder first stops any current preview or recording.
        if (service.pendingStart) {

            service.startRecorder(true);
            service.pendingStart = false;
        }

        if(service.listener != null) {

            service.listener.onCameraStateChanged(service.isPreviewing());
        }
    }

    @Override
    public void onCameraUnavailable(String cameraId) {

        Log.d(FPVRecorderService.TAG, "onCameraUnavailable " + service.recorderState + " " + service.pendingStart);
        super.onCameraUnavailable(cameraId);

        service.pendingStart = false;
    }
}
