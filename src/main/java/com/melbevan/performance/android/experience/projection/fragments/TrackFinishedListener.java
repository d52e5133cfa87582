/*
 * When the recorder reports that collection has stopped, leaves the track run screen for the track
 * review of the same runId. The start and action-result callbacks do nothing.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;

class TrackFinishedListener implements FpvRecorderResultReceiver.FpvRecorderListener {

  final ProjectedRunModeTrackFragment fragment;

  TrackFinishedListener(ProjectedRunModeTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCollectionStarted(final long id) {

  }

  /**
   * Notification that collection has stopped.
   */
  @Override
  public void onCollectionStopped() {
    // The pending overlay-hiding task is removed first, so it cannot run against the fragment
    // after the fragment is replaced.
    fragment.handler.removeCallbacks(fragment.hideOverlayTask);

    fragment.getFragmentManager()
        .beginTransaction()
        .replace(R.id.main_container,
            ProjectedRunReviewTrackFragment.newInstance(fragment.runId))
        .commit();
  }

  @Override
  public void onActionResult(RunLauncher.ResultCode result) {

  }
}
