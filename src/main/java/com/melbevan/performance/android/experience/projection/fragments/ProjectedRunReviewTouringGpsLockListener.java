/*
 * Passes a debounced click on the touring review screen, with its view, to the fragment's GPS-lock
 * handler.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ProjectedRunReviewTouringGpsLockListener extends DebouncingOnClickListener {
    final ProjectedRunReviewTouringFragment_ViewBinding binding;
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringGpsLockListener(ProjectedRunReviewTouringFragment_ViewBinding viewBinding, ProjectedRunReviewTouringFragment target) {
        binding = viewBinding;
        fragment = target;
    }

    @Override
    public void doClick(View view) {
        // Unlike the run-mode GPS-lock listener, this one forwards the clicked view.
        fragment.onClick_gpsLock(view);
    }
}
