/*
 * Hides the video screen's system UI and disables its playback controls. It waits until at least
 * one second has passed since lastSeekOffset, and posts the delayed work on the fragment's
 * handler. The seek bar and the play/pause button are disabled straight away in both branches.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

/**
 * Custom {@link Runnable} that schedules hiding the system UI and disables the playback
 * controls in the {@link RunReviewVideoFragment}.
 */
class VideoProgressRunnable implements Runnable {
    @Override
    public void run() {
        // Returns without doing anything when the fragment has no handler.
        if (fragment.handler == null) {
            return;
        }
        final long delta = System.currentTimeMillis() - fragment.lastSeekOffset;
        final int hideFlags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // Delta 300 ms posts SystemUiVisibilityTask after 700 ms; delta 1500, or a negative delta,
        // posts HideSystemUiRunnable after 100 ms. Both receive the same hide flags.
        if (delta >= 0 && delta < 1000) {
            fragment.handler.postDelayed(
                    new SystemUiVisibilityTask(this, hideFlags),
                    (int) (1000 - delta));
        } else {
            fragment.handler.postDelayed(new HideSystemUiRunnable(this, hideFlags), 100);
        }
        fragment.mSeekBar.setEnabled(false);
        fragment.mPlayPauseButton.setEnabled(false);
    }

    VideoProgressRunnable(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    // Enclosing instance.
    final RunReviewVideoFragment fragment;

}
