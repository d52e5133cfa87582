/*
 * Completes hiding a run review map fragment's video controls when their animation ends: removes
 * them from layout, keeps their alpha at zero with the listener detached, and clears the
 * fragment's visible flag.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class VideoControlsAnimationListener extends AnimatorListenerAdapter {
    final RunReviewMapFragment fragment;

    VideoControlsAnimationListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(fragment.mVideoControls !=null) {
            fragment.mVideoControls.setVisibility(View.GONE);
            // Passing null detaches this listener, so later animations on the same view don't call
            // back here.
            fragment.mVideoControls.animate().alpha(0f).setListener(null);
            fragment.setVideoControlsVisible(false);
        }
    }
}
