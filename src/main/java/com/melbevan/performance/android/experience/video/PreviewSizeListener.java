/*
 * When the opener picks a preview size, this stores the size, applies the service's current
 * orientation, and posts the size to the presentation on the main thread. It then wraps the rear
 * TextureView's SurfaceTexture in a new Surface that becomes previewSurface.
 */
package com.melbevan.performance.android.experience.video;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import com.melbevan.performance.android.experience.services.FPVRecorderService;

class PreviewSizeListener implements StickyCamera2Opener.SizeListener {

    final OverlayCameraRecorder recorder;

    PreviewSizeListener(OverlayCameraRecorder overlayCameraRecorder) {
        this.recorder = overlayCameraRecorder;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // A null mainHandler means the recorder has been released, so the callback is ignored.
        if (this.recorder.mainHandler == null)
            return;
        this.recorder.previewSize = new Size(width, height);
        this.recorder.overlayPresentation.setOrientation(FPVRecorderService.orientation);
        this.recorder.mainHandler.post(()-> {
            recorder.overlayPresentation.setRearSize(this.recorder.previewSize);
        });
        SurfaceTexture texture = this.recorder.overlayPresentation.getRearTextureView().getSurfaceTexture();
        // getSurfaceList reads this field when onCameraOpened creates the session.
        this.recorder.previewSurface = new Surface(texture);
    }
}
