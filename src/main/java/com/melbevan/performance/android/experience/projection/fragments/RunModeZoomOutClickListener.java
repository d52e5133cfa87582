/*
 * Passes a debounced click on the run screen's zoom-out control to
 * ProjectedRunModeFragment.onClick_zoomOut with the clicked view. The base class decides which
 * clicks reach doClick.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RunModeZoomOutClickListener extends DebouncingOnClickListener {

  final ProjectedRunModeFragment_ViewBinding binding;
  final ProjectedRunModeFragment fragment;

  RunModeZoomOutClickListener(ProjectedRunModeFragment_ViewBinding binding,
      final ProjectedRunModeFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_zoomOut(view);
  }
}
