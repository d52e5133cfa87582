/*
 * Passes a debounced click on the track selection screen, with its view, to the fragment's
 * start-track handler.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedSelectTrackStartListener extends DebouncingOnClickListener {
    final ProjectedSelectTrackFragment_ViewBinding binding;
    final ProjectedSelectTrackFragment fragment;

    ProjectedSelectTrackStartListener(ProjectedSelectTrackFragment_ViewBinding viewBinding, ProjectedSelectTrackFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    @Override
    public void doClick(View view) {
        // The handler name lacks the onClick_ prefix used elsewhere, so search for
        // startTrackButton when tracing this path.
        fragment.startTrackButton(view);
    }
}
