/*
 * Animation callback that detaches itself from the data box's animator when an animation ends, so
 * later animations don't call it. It skips the step when mDataBox is null.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReviewDataBoxAnimListener extends AnimatorListenerAdapter {
    final RunReviewMapFragment fragment;

    ReviewDataBoxAnimListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        if(fragment.mDataBox != null) {
            fragment.mDataBox.animate().setListener(null);
        }
    }
}
