/*
 * Sets seekPending on every single tap so the drag seek listener ends seeking on its next user
 * change; returning true consumes the tap.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewDragTapListener extends android.view.GestureDetector.SimpleOnGestureListener {
    final ProjectedRunReviewDragFragment fragment;

    ProjectedRunReviewDragTapListener(ProjectedRunReviewDragFragment owner) {
        fragment = owner;
    }

    public boolean onSingleTapUp(android.view.MotionEvent e) {

        fragment.seekPending = true;
        return true;
    }
}
