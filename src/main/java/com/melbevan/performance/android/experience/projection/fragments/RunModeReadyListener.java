/*
 * Reacts only to run creation on the run screen and leaves the other result callbacks empty.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;

class RunModeReadyListener implements RunResultReceiver.RunResultListener {
  final ProjectedRunModeFragment fragment;

  RunModeReadyListener(ProjectedRunModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onActionResult(RunLauncher.ResultCode resultCode) {
  }

  @Override
  public void onCollectionStarted(long runId) {
  }

  @Override
  public void onCollectionStopped() {
  }

  @Override
  public void onRunCreated(long runId) {
    // Marks recording and passes that state to the car listener. It then clears the cached race
    // state, and only after that enables the record button.
    fragment.isRecording = true;
    fragment.carListener.setProjectionActive(fragment.isRecording);
    fragment.raceState = null;
    fragment.mRecord.setEnabled(true);
  }
}
