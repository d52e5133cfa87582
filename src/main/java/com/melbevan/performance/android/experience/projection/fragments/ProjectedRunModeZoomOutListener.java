/*
 * Sends a debounced click on the run-mode track screen to the fragment's zoom-out handler,
 * mirroring the zoom-in listener.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedRunModeZoomOutListener extends DebouncingOnClickListener {
    final ProjectedRunModeTrackFragment_ViewBinding binding;
    final ProjectedRunModeTrackFragment fragment;

    ProjectedRunModeZoomOutListener(ProjectedRunModeTrackFragment_ViewBinding viewBinding, ProjectedRunModeTrackFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    @Override
    public void doClick(View view) {
        // Every view bound to this listener triggers the same handler, and the view argument is
        // ignored.
        fragment.onClick_zoomOut();
    }
}
