package com.melbevan.performance.android.experience.video;

/**
 * ErrorRetryTask is a helper task class which the StickyCamera2Opener class may call when
 * a camera open fails and a futher attempt is to be made later
 *
 */
class ErrorRetryTask implements Runnable {
  // Overall instance that holds the core business logic
  final CameraStateCallback owner;

  /**
   * ErrorRetryTask constructor
   *
   * @param owner Reference to the camera state callback that scheduled this retry
   */
  ErrorRetryTask(CameraStateCallback owner) {
    this.owner = owner;
  }

  /**
   * Retries through the callback's opener, so this attempt counts toward the same MAX_ATTEMPTS
   * limit.
   */
  @Override
  public void run() {
    // Retry a camera open at this point
    owner.opener.openCamera();
  }
}
