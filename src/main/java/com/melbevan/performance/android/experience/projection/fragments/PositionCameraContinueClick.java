/*
 * Forwards a tap on the position-camera continue button to the fragment's continue handler; the
 * debouncing base class ignores repeat taps that arrive in quick succession.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class PositionCameraContinueClick extends DebouncingOnClickListener {
  final ProjectedPositionCameraFragment_ViewBinding binding;
  final ProjectedPositionCameraFragment fragment;

  PositionCameraContinueClick(ProjectedPositionCameraFragment_ViewBinding binding,
      ProjectedPositionCameraFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_continueButton(view);
  }
}
