package com.melbevan.performance.android.experience.video;

/**
 * OpenCameraTask is a helper task class which the StickyCamera2Opener class may pass along
 * as a background task to open the Android Camera Service on a different Thread
 *
 */
class OpenCameraTask implements Runnable {
  // Parent business logic
  final StickyCamera2Opener opener;

  /**
   * OpenCameraTask constructor
   *
   * @param opener Reference to the top-level StickyCamera2Opener class
   */
  OpenCameraTask(StickyCamera2Opener opener) {
    this.opener = opener;
  }

  /**
   * Posted by open() so that the open, including the blocking openLock acquire, runs on the
   * background thread.
   */
  @Override
  public void run() {
    opener.openCamera();
  }
}
