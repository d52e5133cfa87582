/*
 * Passes a debounced click from the track review screen to
 * ProjectedRunReviewTrackFragment.onClick_runListButton with the clicked view.
 * DebouncingOnClickListener decides which clicks reach doClick.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ReviewTrackRunListClickListener extends DebouncingOnClickListener {

  final ProjectedRunReviewTrackFragment_ViewBinding binding;
  final ProjectedRunReviewTrackFragment fragment;

  ReviewTrackRunListClickListener(ProjectedRunReviewTrackFragment_ViewBinding binding,
      final ProjectedRunReviewTrackFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_runListButton(view);
  }
}
