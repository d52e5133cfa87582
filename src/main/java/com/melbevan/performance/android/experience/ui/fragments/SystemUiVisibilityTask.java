/*
 * Applies a stored system UI visibility value to the owner fragment's decor view. It then hides
 * that fragment's controls and calls animateCompareContainer with false.
 */
package com.melbevan.performance.android.experience.ui.fragments;

class SystemUiVisibilityTask implements Runnable {

    final int visibility;
    final VideoProgressRunnable owner;

    SystemUiVisibilityTask(final VideoProgressRunnable owner, final int visibility) {
        this.owner = owner;
        this.visibility = visibility;
    }

    public void run() {
        owner.fragment.decorView.setSystemUiVisibility(visibility);
        owner.fragment.setControlsVisible(false);
        owner.fragment.animateCompareContainer(false);
    }
}
