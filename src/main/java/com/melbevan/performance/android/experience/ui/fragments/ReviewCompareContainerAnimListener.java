/*
 * Animation callback that, once an animation of the compare container ends, removes itself from
 * that view's animator. This stops it firing after later animations; it does nothing while
 * mCompareContainer is null.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReviewCompareContainerAnimListener extends AnimatorListenerAdapter {
    final RunReviewMapFragment fragment;

    ReviewCompareContainerAnimListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        if(fragment.mCompareContainer != null) {
            fragment.mCompareContainer.animate().setListener(null);
        }
    }
}
