/*
 * Passes a debounced click on the run screen's zoom-in control to
 * ProjectedRunModeFragment.onClick_zoomIn with the clicked view. The base class decides which
 * clicks reach doClick.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RunModeZoomInClickListener extends DebouncingOnClickListener {

  final ProjectedRunModeFragment_ViewBinding binding;
  final ProjectedRunModeFragment fragment;

  RunModeZoomInClickListener(ProjectedRunModeFragment_ViewBinding binding,
      final ProjectedRunModeFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_zoomIn(view);
  }
}
