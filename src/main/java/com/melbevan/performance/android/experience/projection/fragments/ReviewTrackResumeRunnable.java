/*
 * A posted task that replaces the main container with the track review screen for the fragment's
 * runId.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;

class ReviewTrackResumeRunnable implements Runnable {

  final ProjectedRunModeTrackFragment fragment;

  ReviewTrackResumeRunnable(ProjectedRunModeTrackFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Switches to the track review while the fragment is resumed.
   */
  @Override
  public void run() {
    // If the fragment is no longer resumed, the switch is skipped, so a late post does not commit
    // a transaction on a paused fragment.
    if (!fragment.isResumed()) {
      return;
    }

    fragment.getFragmentManager()
        .beginTransaction()
        .replace(R.id.main_container,
            ProjectedRunReviewTrackFragment.newInstance(fragment.runId))
        .commit();
  }
}
