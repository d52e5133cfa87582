/*
 * Turns a click on one of the three drive buttons into a run mode. It saves that mode as the
 * default, then opens the playback-mode screen.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.R;

class RunModeSelectionClickListener implements View.OnClickListener {

  final ProjectedSelectDriveFragment fragment;

  RunModeSelectionClickListener(ProjectedSelectDriveFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // Touring, track and drag map to 0, 1 and 2. Any other id keeps the previous static runMode,
    // which is then saved again.
    switch (v.getId()) {
      case R.id.btn_touring:
        ProjectedSelectDriveFragment.runMode = 0;
        break;
      case R.id.btn_track:
        ProjectedSelectDriveFragment.runMode = 1;
        break;
      case R.id.btn_drag:
        ProjectedSelectDriveFragment.runMode = 2;
        break;
    }

    // use shared prefs to refer to the same selection in future prompts.
    fragment.saveDefaultRunMode(ProjectedSelectDriveFragment.runMode);

    // Added to the back stack, so going back from playback selection returns to this drive choice.
    fragment.getFragmentManager()
        .beginTransaction()
        .replace(R.id.main_container,
            ProjectedSelectPlaybackModeFragment.newInstance())
        .addToBackStack(null)
        .commit();
  }
}
