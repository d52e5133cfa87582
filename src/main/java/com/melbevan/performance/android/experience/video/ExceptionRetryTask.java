package com.melbevan.performance.android.experience.video;

/**
 * ExceptionRetryTask retries a camera open after opening threw an exception
 *
 */
class ExceptionRetryTask implements Runnable {
  // Parent business logic
  final StickyCamera2Opener opener;

  /**
   * ExceptionRetryTask constructor
   *
   * @param opener Reference to the top-level StickyCamera2Opener class
   */
  ExceptionRetryTask(StickyCamera2Opener opener) {
    this.opener = opener;
  }

  /**
   * Posted 500 ms after openCamera() throws; this retry counts toward MAX_ATTEMPTS.
   */
  @Override
  public void run() {
    // Retry a camera open at this point
    opener.openCamera();
  }
}
