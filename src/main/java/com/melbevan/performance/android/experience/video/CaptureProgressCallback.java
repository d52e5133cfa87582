/*
 * Watches the repeating preview request that startPreview and resumePreview install. Sequence
 * events are only logged. A frame numbered zero is reported to the recorder's listener as the
 * first frame. A capture failure whose reason is REASON_ERROR drops the recorder's session and
 * closes it, and failures with any other reason are only logged.
 */
package com.melbevan.performance.android.experience.video;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

class CaptureProgressCallback extends CameraCaptureSession.CaptureCallback {

    final OverlayCameraRecorder recorder;

    CaptureProgressCallback(OverlayCameraRecorder overlayCameraRecorder) {
        this.recorder = overlayCameraRecorder;
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Log.e(OverlayCameraRecorder.LOG_TAG, "onCaptureFailed  session: " + session + " error: " + failure.getReason() + " for camId: " + session.getDevice().getId());
        super.onCaptureFailed(session, request, failure);
        // Only REASON_ERROR tears the session down; other reasons, such as REASON_FLUSHED, leave
        // it running.
        if (failure.getReason() == CaptureFailure.REASON_ERROR) {
            // Cleared before close, so startPreview and resumePreview stop using this session
            // right away.
            this.recorder.captureSession = null;
            try {
                session.close();
            } catch (Exception ignored) {
                Log.e(OverlayCameraRecorder.LOG_TAG, "failed REASON_ERROR to stopRepeating?", ignored);
            }
        }
    }

    @Override
    public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "onCaptureSequenceAborted session: " + session + " for camId: " + session.getDevice().getId());
        super.onCaptureSequenceAborted(session, sequenceId);
    }

    @Override
    public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {
        Log.d(OverlayCameraRecorder.LOG_TAG, "onCaptureSequenceCompleted session: " + session + " for camId: " + session.getDevice().getId());
        super.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
        super.onCaptureStarted(session, request, timestamp, frameNumber);
        // Only frame number 0 notifies the listener; frames with any other number pass silently.
        if (frameNumber == 0L) {
            this.recorder.listener.onFirstFrame();
        }
    }
}
