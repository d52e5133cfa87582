/*
 * Forwards a debounced click on the run-mode track screen to the fragment's toggle handler,
 * passing the clicked view along.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedRunModeToggleListener extends DebouncingOnClickListener {
    final ProjectedRunModeTrackFragment_ViewBinding binding;
    final ProjectedRunModeTrackFragment fragment;

    ProjectedRunModeToggleListener(ProjectedRunModeTrackFragment_ViewBinding viewBinding, ProjectedRunModeTrackFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    /**
     * The debouncing base class calls this from onClick and holds off further clicks until it
     * re-enables itself.
     */
    @Override
    public void doClick(View view) {
        fragment.onClick_toggleButton(view);
    }
}
