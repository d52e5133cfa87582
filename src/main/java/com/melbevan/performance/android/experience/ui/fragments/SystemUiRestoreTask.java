package com.melbevan.performance.android.experience.ui.fragments;

/**
 * Applies the given system UI flags first, then hides the controls, toolbar and stats, the same as
 * RunReviewMapHideUiTask.
 */
class SystemUiRestoreTask implements Runnable {

    final PlaybackControlsDisabler owner;

    final int visibility;

    SystemUiRestoreTask(PlaybackControlsDisabler owner, int visibility) {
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
