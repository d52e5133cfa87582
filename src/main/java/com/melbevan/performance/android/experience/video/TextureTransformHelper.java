package com.melbevan.performance.android.experience.video;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

/**
 * Applies a scale and rotation transform to a TextureView showing a camera preview.
 *
 */
public class TextureTransformHelper {
  /**
   * rotation is a Surface.ROTATION_* constant. bufferRect swaps the preview's width and height.
   */
  public static void configureTransform(int viewWidth, int viewHeight, Size previewSize,
      int rotation, TextureView applyToTextureView) {
    Matrix matrix = new Matrix();
    RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
    RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
    float centerX = viewRect.centerX();
    float centerY = viewRect.centerY();

    // with a 90 or 270 degree rotation, scale the buffer to cover the view and rotate it
    if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
      bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());

      matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);

      // scale to cover the destination matrix (getting as much as possible at least correctly
      // centered both sides while preserving the Aspect and covering the view space
      float scale = Math.max(
          (float) viewHeight / previewSize.getHeight(),
          (float) viewWidth / previewSize.getWidth());
      // The larger ratio makes the preview cover the view. A 1080x1920 view over a 1280x720
      // preview gives max(1920 / 720, 1080 / 1280) = 2.67.
      matrix.postScale(scale, scale, centerX, centerY);
      // 90 * (2 - rotation) gives 90 degrees for ROTATION_90 (1) and -90 for ROTATION_270 (3).
      matrix.postRotate(90 * (2 - rotation), centerX, centerY);
      // otherwise squeeze the image horizontally to half its width
    } else {
      // ROTATION_0 and ROTATION_180 take this branch, and no rotation is applied.
      matrix.postScale(0.5f, 1f, centerX, centerY);
    }

    applyToTextureView.setTransform(matrix);
  }
}
