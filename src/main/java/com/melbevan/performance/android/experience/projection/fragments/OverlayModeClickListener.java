/*
 * Handles clicks on the three plain playback buttons. It reloads the stored run mode, then sets
 * the static overlay mode of the fragment from the clicked button's id. It saves that value to
 * preferences and asks RunLauncher to show the projected run screen on the car activity.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.google.android.apps.auto.sdk.CarActivity;

class OverlayModeClickListener implements View.OnClickListener {

  final ProjectedSelectPlaybackModeFragment fragment;

  OverlayModeClickListener(ProjectedSelectPlaybackModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {

    // First, make sure we are using the correct run mode.
    fragment.loadRunMode();

    // An id that matches no case leaves the earlier static value in place, and that value is still
    // saved below.
    switch (v.getId()) {
      // The value for the with-overlays button depends on the run mode that loadRunMode just read,
      // so run mode 1 gives 3.
      case R.id.btn_with_overlays:
        fragment.resolveVideoOverlayMode();
        break;
      case R.id.btn_no_overlays:
        ProjectedSelectPlaybackModeFragment.videoOverlayMode = 1;
        break;
      case R.id.btn_no_video:
        ProjectedSelectPlaybackModeFragment.videoOverlayMode = 0;
        break;
    }

    // use shared prefs to refer to the same selection in future prompts.
    fragment.saveVideoOverlayMode(ProjectedSelectPlaybackModeFragment.videoOverlayMode);

    RunLauncher.showProjectedFragment((CarActivity) fragment.getHost(), false);
  }
}
