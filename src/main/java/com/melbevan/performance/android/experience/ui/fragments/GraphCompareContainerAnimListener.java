/*
 * Animator listener for the compare container of RunReviewGraphFragment. It reads the container
 * from the fragment when the animation ends, not when the listener is created.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

// Clears the compare container's animation listener once the animation ends
class GraphCompareContainerAnimListener extends AnimatorListenerAdapter {

    final RunReviewGraphFragment fragment;

    GraphCompareContainerAnimListener(RunReviewGraphFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * animate() returns the view's reusable animator, which keeps its listener between animations.
     * Clearing it stops this listener firing on later animations. The container may be null.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        LinearLayout mCompareContainer = fragment.mCompareContainer;
        if (mCompareContainer != null) {
            // Only the listener is removed. Other settings already applied to the view's animator
            // stay in place for its next animation.
            mCompareContainer.animate().setListener(null);
        }
    }

}
