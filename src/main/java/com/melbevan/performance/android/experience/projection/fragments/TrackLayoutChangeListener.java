package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

/**
 * One-shot listener: on the first layout of the track view it enables autoplay and shows the
 * chosen track, then removes itself.
 */
class TrackLayoutChangeListener implements View.OnLayoutChangeListener {
  final ProjectedSelectTrackFragment fragment;

  TrackLayoutChangeListener(ProjectedSelectTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Enable auto play of selected track
    fragment.autoPlay = true;

    // Show the selected track if none has been loaded yet
    if (!fragment.trackLoaded && fragment.trackId > 0) {
      fragment.showTrack(fragment.trackId);
    }

    // Ensure we no longer listen to changes
    fragment.mGeneratedTrackView.removeOnLayoutChangeListener(this);
  }
}
