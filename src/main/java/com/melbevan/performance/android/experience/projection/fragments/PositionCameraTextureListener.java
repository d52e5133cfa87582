/*
 * Ties the camera preview TextureView's surface lifecycle to the position-camera fragment. It
 * stores the surface texture, starts the recorder connection and keeps the preview transform
 * matched to the view size. When the surface is destroyed, it releases it.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.melbevan.performance.android.experience.video.TextureTransformHelper;

class PositionCameraTextureListener implements TextureView.SurfaceTextureListener {
  final ProjectedPositionCameraFragment fragment;

  PositionCameraTextureListener(ProjectedPositionCameraFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    fragment.surfaceTexture = surface;
    // The buffer is fixed at 800 by 400 whatever the view's width and height; the transform call
    // scales it to the view.
    fragment.surfaceTexture.setDefaultBufferSize(800, 400);
    fragment.connectRecorderWhenReady();
    TextureTransformHelper.configureTransform(width, height, fragment.previewSize, fragment.mode, fragment.mTextureView);
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    TextureTransformHelper.configureTransform(width, height, fragment.previewSize, fragment.mode, fragment.mTextureView);
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // release all the things
    if (fragment.surface != null) {
      fragment.surface.release();
      fragment.surface = null;
    }
    fragment.surfaceTexture = null;
    // Returning true tells the TextureView that the SurfaceTexture may be released, so no further
    // frames are drawn into it.
    return (true);
  }


  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    // not capturing preview frame data
  }

}
