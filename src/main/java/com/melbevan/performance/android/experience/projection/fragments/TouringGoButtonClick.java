/*
 * Forwards a tap on the touring review's go button to the fragment's go handler; the debouncing
 * base class ignores repeat taps that arrive in quick succession.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class TouringGoButtonClick extends DebouncingOnClickListener {
  final ProjectedRunReviewTouringFragment_ViewBinding binding;
  final ProjectedRunReviewTouringFragment fragment;

  TouringGoButtonClick(ProjectedRunReviewTouringFragment_ViewBinding binding,
      ProjectedRunReviewTouringFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_goButton(view);
  }
}
