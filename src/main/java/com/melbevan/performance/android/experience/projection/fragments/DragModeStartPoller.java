/*
 * Re-checks every 150 ms until both stop flags are set, then opens the review screen.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class DragModeStartPoller implements Runnable {
  final ProjectedDragModeFragment fragment;
  final boolean startAfterFocus;

  DragModeStartPoller(ProjectedDragModeFragment fragment, boolean startAfterFocus) {
    this.fragment = fragment;
    this.startAfterFocus = startAfterFocus;
  }

  @Override
  public void run() {
    // A null handler also ends the polling, which opens the review even if a flag is still unset.
    if ((!fragment.stopRequested || !fragment.finishRequested) && fragment.handler != null) {
      fragment.handler.postDelayed(this, 150);
    } else {
      fragment.showReviewFragment(startAfterFocus);
    }
  }
}
