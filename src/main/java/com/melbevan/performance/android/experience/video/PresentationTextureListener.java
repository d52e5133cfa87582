/*
 * Copies the presentation texture's state into two LandscapeOverlayPresentation fields:
 * overlayVisible, which initOverlayPresentation polls, and overlaySize, which initCamera2 passes
 * to the opener.
 */
package com.melbevan.performance.android.experience.video;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

class PresentationTextureListener implements TextureView.SurfaceTextureListener {
    final LandscapeOverlayPresentation presentation;

    PresentationTextureListener(LandscapeOverlayPresentation landscapeOverlayPresentation) {
        this.presentation = landscapeOverlayPresentation;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.presentation.overlayVisible = true;
        this.presentation.overlaySize = new Size(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.presentation.overlaySize = new Size(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.presentation.overlayVisible = false;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
