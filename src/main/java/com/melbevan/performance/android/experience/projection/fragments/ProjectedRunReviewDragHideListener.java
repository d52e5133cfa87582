/*
 * Finishes hiding the drag-run review controls once the animation it listens to ends, taking the
 * control panel and black gradient out of layout.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

class ProjectedRunReviewDragHideListener extends android.animation.AnimatorListenerAdapter {
    final ProjectedRunReviewDragFragment fragment;

    ProjectedRunReviewDragHideListener(ProjectedRunReviewDragFragment owner) {
        fragment = owner;
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        fragment.mControlPanel.setVisibility(View.GONE);
        fragment.mBlackGradient.setVisibility(View.GONE);
        // Detaching the listener keeps this end callback from firing again for the panel's later
        // animations.
        fragment.mControlPanel.animate().alpha(0).setListener(null);
    }
}
