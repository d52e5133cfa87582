package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Used when fading out the video controls
 */
class VideoControlsHideListener extends AnimatorListenerAdapter {
    /**
     * Listener run when the video controls finish fading out.
     */
    final RunReviewVideoFragment fragment;

    VideoControlsHideListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The controls may already have been released when the animation ends
        if (fragment.mVideoControls != null) {
            fragment.mVideoControls.setVisibility(View.GONE);
            // Removes this listener from the view's animator, so the next animation on the
            // controls does not hide them again when it ends.
            fragment.mVideoControls.animate().alpha(0f).setListener(null);
            fragment.setControlsVisible(false);
        }
    }
}
