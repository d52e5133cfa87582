/*
 * Passes a debounced click on the touring review screen, with its view, to the fragment's zoom-out
 * handler.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedRunReviewTouringZoomOutListener extends DebouncingOnClickListener {
    final ProjectedRunReviewTouringFragment_ViewBinding binding;
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringZoomOutListener(ProjectedRunReviewTouringFragment_ViewBinding viewBinding, ProjectedRunReviewTouringFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    @Override
    public void doClick(View view) {
        // The same debounce rules apply as for the other touring buttons, and the view is passed
        // straight through.
        fragment.onClick_zoomOut(view);
    }
}
