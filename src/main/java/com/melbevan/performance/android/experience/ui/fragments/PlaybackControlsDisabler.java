/*
 * Posts a delayed task that carries the immersive hide flags to the fragment's handler, then
 * disables the seek bar and the play/pause button. It does nothing when the fragment has no
 * handler.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class PlaybackControlsDisabler implements Runnable {
    final RunReviewMapFragment fragment;

    PlaybackControlsDisabler(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(fragment.handler == null) {
            return;
        }

        long elapsed = System.currentTimeMillis() - fragment.lastSystemUiVisibleTime;
        final int hideFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        // Example: the UI became visible 300 ms ago, so the delay is 700 ms. A negative elapsed
        // time, from the clock moving back, takes the 100 ms branch.
        if (elapsed >= 0 && elapsed < 1000) {
            int delayMax = (int) (1000 - elapsed);
            fragment.handler.postDelayed(new RunReviewMapHideUiTask(this, hideFlags), delayMax);
        } else {
            fragment.handler.postDelayed(new SystemUiRestoreTask(this, hideFlags), 100);
        }

        fragment.mSeekBar.setEnabled(false);
        fragment.mPlayPauseButton.setEnabled(false);
    }
}
