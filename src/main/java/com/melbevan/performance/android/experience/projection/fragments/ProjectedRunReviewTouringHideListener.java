/*
 * Completes hiding of the touring sliding control panel when the animation it listens to ends.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

class ProjectedRunReviewTouringHideListener extends android.animation.AnimatorListenerAdapter {
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringHideListener(ProjectedRunReviewTouringFragment owner) {
        fragment = owner;
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        // The panel field can be null, and then this end callback does nothing.
        if (fragment.mSlidingControlPanel != null) {
            fragment.mSlidingControlPanel.setVisibility(View.GONE);
            // Clearing the listener detaches this callback from the panel's later animations.
            fragment.mSlidingControlPanel.animate().alpha(0).setListener(null);
        }
    }
}
