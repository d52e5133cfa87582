/*
 * Waits until the fragment's pending stop future is done before leaving the run screen, polling
 * through the fragment's handler. It then replaces the main container with the touring review for
 * runId, or with the drive selection screen.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;

class PendingFragmentSwitch implements Runnable {

  final ProjectedRunModeFragment fragment;
  final boolean touring;

  PendingFragmentSwitch(ProjectedRunModeFragment fragment, final boolean touring) {
    this.fragment = fragment;
    this.touring = touring;
  }

  /**
   * Waits for the pending stop to finish, then switches to the next fragment.
   */
  @Override
  public void run() {
    if (null == fragment.host) {
      return;
    }

    // Reposts itself every 150 ms while the stop is unfinished. With no handler it cannot repost,
    // so it switches screens at once even if the stop is still running.
    if (null != fragment.stopFuture &&
        !fragment.stopFuture.isDone() &&
        null != fragment.handler) {
      fragment.handler.postDelayed(this, 150L);
    }
    else if (touring) {
      fragment.getFragmentManager()
          .beginTransaction()
          .replace(R.id.main_container,
              ProjectedRunReviewTouringFragment.newInstance(fragment.runId))
          .commit();
    }
    else {
      fragment.getFragmentManager()
          .beginTransaction()
          .replace(R.id.main_container,
              ProjectedSelectDriveFragment.newInstance())
          .commit();
    }
  }
}
