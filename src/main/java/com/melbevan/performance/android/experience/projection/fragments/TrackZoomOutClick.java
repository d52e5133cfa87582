/*
 * Forwards a tap on the track review's zoom-out button to the fragment's zoom-out handler; the
 * debouncing base class ignores rapid repeat taps.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TrackZoomOutClick extends DebouncingOnClickListener {
  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  TrackZoomOutClick(ProjectedRunReviewTrackFragment_ViewBinding binding,
      ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_zoomOut(view);
  }
}
