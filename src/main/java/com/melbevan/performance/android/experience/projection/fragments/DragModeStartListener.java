/*
 * Handles the end of video recording on the drag screen, mirroring the collection stop handler:
 * each sets its own done flag, and the one that finds the other flag already set opens the review.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;

class DragModeStartListener implements FpvRecorderResultReceiver.FpvRecorderListener {
  final ProjectedDragModeFragment fragment;
  final boolean startAfterFocus;

  DragModeStartListener(ProjectedDragModeFragment fragment, boolean startAfterFocus) {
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
    fragment.stopRequested = true;
    // Dropping the callback reference releases the fragment's hold on this listener once recording
    // has stopped.
    fragment.recordingCallback = null;
    if (fragment.finishRequested) {
      fragment.showReviewFragment(startAfterFocus);
    } else {
      // Otherwise a single delayed check is queued 150 ms later, replacing any one already posted.
      fragment.handler.removeCallbacks(fragment.pendingRunnable);
      fragment.handler.postDelayed(fragment.pendingRunnable, 150);
    }
  }
}
