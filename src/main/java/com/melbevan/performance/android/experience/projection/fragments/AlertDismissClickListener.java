/*
 * Dismisses the feature alert on the playback-mode screen. A click re-enables all five mode
 * buttons of the fragment and hides the alert panel.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

class AlertDismissClickListener implements View.OnClickListener {

  final ProjectedSelectPlaybackModeFragment fragment;

  AlertDismissClickListener(ProjectedSelectPlaybackModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.withOverlaysButton.setEnabled(true);
    fragment.noOverlaysButton.setEnabled(true);
    fragment.noVideoButton.setEnabled(true);
    fragment.noOverlaysCameraButton.setEnabled(true);
    fragment.withOverlaysCameraButton.setEnabled(true);

    // INVISIBLE keeps the alert's space in the layout, the same state onCreateView sets when it
    // first hides the alert.
    fragment.featureNotImplementedAlert.setVisibility(View.INVISIBLE);
  }
}
