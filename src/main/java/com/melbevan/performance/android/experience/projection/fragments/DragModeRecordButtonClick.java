/*
 * Forwards a tap on the drag screen's record button to the fragment's record handler; the
 * debouncing base class ignores repeat taps that arrive in quick succession.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DragModeRecordButtonClick extends DebouncingOnClickListener {
  final ProjectedDragModeFragment_ViewBinding binding;
  final ProjectedDragModeFragment fragment;

  DragModeRecordButtonClick(ProjectedDragModeFragment_ViewBinding binding,
      ProjectedDragModeFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onClick_recordButton(view);
  }
}
