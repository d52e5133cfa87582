/*
 * Animation callback for the re-center button on the review map.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * After the hide animation, removes the re-center button from layout.
 */
class ReCenterHideListener extends AnimatorListenerAdapter {
    final RunReviewMapFragment fragment;

    ReCenterHideListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAnimationEnd(Animator animation) {
        // Does nothing if the fragment no longer holds the button.
        if(fragment.mReCenter != null) {
            fragment.mReCenter.setVisibility(View.GONE);
            // Clearing the listener stops this callback from running again when later animations
            // on the same view animator end.
            fragment.mReCenter.animate()
                              .alpha(0)
                              .setListener(null);
        }
    }
}
