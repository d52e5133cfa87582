/*
 * Relays a debounced click on the drag-run review screen to that fragment's create-track handler.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedRunReviewDragCreateTrackListener extends DebouncingOnClickListener {
    final ProjectedRunReviewDragFragment_ViewBinding binding;
    final ProjectedRunReviewDragFragment fragment;

    ProjectedRunReviewDragCreateTrackListener(ProjectedRunReviewDragFragment_ViewBinding viewBinding, ProjectedRunReviewDragFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    @Override
    public void doClick(View view) {
        // Runs on the main thread through the debouncing base class, which swallows rapid repeat
        // taps before they reach the handler.
        fragment.onClick_createTrack();
    }
}
