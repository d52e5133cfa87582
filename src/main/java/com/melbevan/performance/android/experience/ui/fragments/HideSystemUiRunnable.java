package com.melbevan.performance.android.experience.ui.fragments;

/**
 * Custom {@link Runnable} to hide the controls in the {@link RunReviewVideoFragment}.
 */
class HideSystemUiRunnable implements Runnable {
    /**
     * Applies the stored flags first, then marks the controls hidden and animates them out, in
     * that order.
     */
    @Override
    public void run() {
        owner.fragment.decorView.setSystemUiVisibility(visibility);
        owner.fragment.setControlsVisible(false);
        owner.fragment.animateVideoControls(false);
    }

    HideSystemUiRunnable(VideoProgressRunnable owner, int visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    // Enclosing instance.
    final VideoProgressRunnable owner;
    final int visibility;
}
