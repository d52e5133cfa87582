/*
 * Sets seekPending on every single tap so the touring seek listener clears isLoading on its next
 * user change; returning true consumes the tap.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewTouringTapListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringTapListener(ProjectedRunReviewTouringFragment owner) {
        fragment = owner;
    }

    public boolean onSingleTapUp(android.view.MotionEvent e) {
        fragment.seekPending = true;
        return true;
    }
}
