/*
 * When recording stops on the run screen, leaves it for the touring review of this run or for
 * drive selection. While a stop task is still running, it waits in 150 ms steps.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;

class RunModeTransitionListener implements FpvRecorderResultReceiver.FpvRecorderListener {
  final ProjectedRunModeFragment fragment;
  final boolean startAfterFocus;

  RunModeTransitionListener(ProjectedRunModeFragment fragment, boolean startAfterFocus) {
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
    fragment.finishCallback = null;
    if (fragment.host == null)
      return;
    // The transition waits until the stop future is absent or done; until then, stopRunnable is
    // posted to check again after 150 ms.
    if (fragment.stopFuture == null || fragment.stopFuture.isDone()) {
      // startAfterFocus picks the destination: true opens the touring review for runId, and false
      // opens drive selection, both in main_container.
      if (startAfterFocus) {
        fragment.getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedRunReviewTouringFragment.newInstance(fragment.runId)).commit();
      } else {
        fragment.getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedSelectDriveFragment.newInstance()).commit();
      }
    } else {
      fragment.handler.postDelayed(fragment.stopRunnable, 150);
    }
  }
}
