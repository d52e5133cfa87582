/*
 * Passes a debounced click from the track review screen to
 * ProjectedRunReviewTrackFragment.onClick_createTrack with the clicked view.
 * DebouncingOnClickListener calls doClick only for the clicks it lets through.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReviewTrackCreateTrackClickListener extends DebouncingOnClickListener {

  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  ReviewTrackCreateTrackClickListener(ProjectedRunReviewTrackFragment_ViewBinding binding,
      final ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_createTrack(view);
  }
}
