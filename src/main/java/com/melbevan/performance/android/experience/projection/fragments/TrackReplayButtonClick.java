/*
 * Forwards a tap on the track review's replay-window button to the fragment's handler; the
 * debouncing base class ignores repeat taps in quick succession.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrackReplayButtonClick extends DebouncingOnClickListener {
  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  TrackReplayButtonClick(ProjectedRunReviewTrackFragment_ViewBinding binding,
      ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_replayWindow(view);
  }
}
