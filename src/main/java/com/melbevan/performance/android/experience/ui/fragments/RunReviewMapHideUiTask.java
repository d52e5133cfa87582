/*
 * Runnable that carries a PlaybackControlsDisabler and a flags value and reaches the fragment only
 * through owner.fragment; it must run on the thread that owns these views, since it changes them
 * directly.
 */
package com.melbevan.performance.android.experience.ui.fragments;

/**
 * Applies the given system UI flags first, then hides the video controls, toolbar and stats.
 */
class RunReviewMapHideUiTask implements Runnable {

    final PlaybackControlsDisabler owner;

    final int visibility;

    RunReviewMapHideUiTask(PlaybackControlsDisabler owner, int visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        owner.fragment.decorView.setSystemUiVisibility(visibility);
        owner.fragment.setVideoControlsVisible(false);
        owner.fragment.animateCompareContainer(false);
        owner.fragment.animateDataBox(false);
    }
}
