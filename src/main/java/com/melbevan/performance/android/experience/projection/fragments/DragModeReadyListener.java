/*
 * Handles the end of data collection on the drag screen and, together with the recording stop
 * handler, decides when the review screen may open.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;

class DragModeReadyListener implements RunResultReceiver.RunResultListener {
  final ProjectedDragModeFragment fragment;
  final boolean startAfterFocus;

  DragModeReadyListener(ProjectedDragModeFragment fragment, boolean startAfterFocus) {
    this.fragment = fragment;
    this.startAfterFocus = startAfterFocus;
  }

  @Override
  public void onActionResult(RunLauncher.ResultCode resultCode) {
  }

  @Override
  public void onCollectionStarted(long runId) {
  }

  @Override
  public void onCollectionStopped() {
    // This side's done flag is set before the other flag is checked, so whichever of the two stop
    // callbacks arrives second finds both set and opens the review.
    fragment.finishRequested = true;
    fragment.vendorCallback = null;
    if (fragment.stopRequested) {
      fragment.showReviewFragment(startAfterFocus);
    } else {
      // Removing first keeps a single delayed check queued, due 150 ms from now.
      fragment.handler.removeCallbacks(fragment.pendingRunnable);
      fragment.handler.postDelayed(fragment.pendingRunnable, 150);
    }
  }

  @Override
  public void onRunCreated(long runId) {
  }
}
