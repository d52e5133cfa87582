package com.melbevan.performance.android.experience.video;

import android.hardware.camera2.CameraDevice;
import android.util.Log;

/**
 * Handles the Camera2 state change callbacks, and that the camera device is usable by
 * handing it to the public interface when we get an onOpen
 *
 */
class CameraStateCallback extends CameraDevice.StateCallback {
  // Parent business logic
  final StickyCamera2Opener opener;

  /**
   * CameraStateCallback constructor
   * @param opener Reference to the top-level StickyCamera2Opener class
   */
  CameraStateCallback(StickyCamera2Opener opener) {
    super();
    this.opener = opener;
  }

  /** Camera device was closed */
  @Override
  public void onClosed(CameraDevice camera) {
      // releaseOpenLock() adds a permit only when none is free, so repeating it after onOpened
      // leaves the count unchanged.
      opener.device = camera;
    opener.releaseOpenLock();
  }

  @Override
  public void onDisconnected(CameraDevice device) {

      opener.device = device;

    // close the disconnected device, then notify the listener
    device.close();

    opener.releaseOpenLock();

      // deviceListener is told only after the device is closed and the lock released.
      opener.deviceListener.onDeviceDisconnected(device);
  }

  @Override
  public void onError(CameraDevice cameraDevice, int error) {
    Log.w(StickyCamera2Opener.LOG_TAG, "Camera " + opener.cameraId + " onError with error: " +
        error);

    // record the device and the error it reported
    opener.device = cameraDevice;
    // Kept so the final userCallback.onError after MAX_ATTEMPTS reports the last error code.
    opener.lastError = error;

    // set up for a retry after an error
    if (null != cameraDevice) {
      opener.device.close();
    }

    if (null != opener.backgroundHandler) {
      Log.i(StickyCamera2Opener.LOG_TAG, "retrying camdId: " + opener.cameraId + "...");
      // The retry runs on the background thread after 500 ms and counts as another attempt.
      opener.backgroundHandler.postDelayed(new ErrorRetryTask(this), 500L);
    } else {
      Log.e(StickyCamera2Opener.LOG_TAG, "thread down, can't retry, failing...");
    }
  }

  @Override
  public void onOpened(CameraDevice cameraDevice) {
    Log.v(StickyCamera2Opener.LOG_TAG, "cameraId: " + opener.cameraId + " onOpened...");

      opener.device = cameraDevice;

    // with the camera available now, signal to the public API
      opener.userCallback.onOpened(cameraDevice);

    // userCallback.onOpened runs before the lock is released, so a waiting open starts only after
    // it returns.
    opener.releaseOpenLock();
  }
}
