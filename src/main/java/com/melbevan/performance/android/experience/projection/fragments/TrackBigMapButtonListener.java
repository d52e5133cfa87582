/*
 * Forwards a tap on the track review's big-map button to the fragment's big-map handler; the
 * debouncing base class ignores repeat taps that arrive in quick succession.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrackBigMapButtonListener extends DebouncingOnClickListener {
  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  TrackBigMapButtonListener(ProjectedRunReviewTrackFragment_ViewBinding binding,
      ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_bigMapButton(view);
  }
}
