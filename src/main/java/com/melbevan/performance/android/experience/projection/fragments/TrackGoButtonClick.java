/*
 * Forwards a tap on the track review's go button to the fragment's go handler; the debouncing base
 * class ignores rapid repeat taps.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrackGoButtonClick extends DebouncingOnClickListener {
  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  TrackGoButtonClick(ProjectedRunReviewTrackFragment_ViewBinding binding,
      ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_goButton(view);
  }
}
