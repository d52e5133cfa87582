/*
 * Touch listener that drives seek-bar interaction through shared fragment state: it writes
 * seeking, reads paused, and restarts mRunVideo with the handler-posted progressUpdater once a
 * touch ends or the detector claims a gesture.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the fragment's system UI flags in force and hands touches to its gesture detector,
 * resuming playback when a touch ends.
 */
class RunReviewVideoSeekBarTouchListener implements View.OnTouchListener {
    final RunReviewVideoFragment fragment;

    RunReviewVideoSeekBarTouchListener(RunReviewVideoFragment runReviewVideoFragment) {
        fragment = runReviewVideoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hide Nav bar if it is visible.
        if (fragment.decorView.getSystemUiVisibility() != fragment.uiVisibilityFlags) {
            // Comparing first means the flags are set again only when something has changed them,
            // not on every move event.
            fragment.decorView.setSystemUiVisibility(fragment.uiVisibilityFlags);
        }

        // A gesture the detector handles ends seeking; playback restarts only if the user has not
        // paused and the video is stopped.
        if ((fragment.gestureDetector.onTouchEvent(event))) {
            fragment.seeking = false;
            if (!fragment.paused && !fragment.mRunVideo.isPlaying()) {
                fragment.mRunVideo.start();
                // Here the progress updater is posted after start, while the ACTION_UP branch
                // posts it before start; both leave the video playing with updates scheduled.
                fragment.handler.post(fragment.progressUpdater);
            }
            // False leaves the event unconsumed, so the view's own touch handling still sees it.
            return false;
        } else {
            // detect when the user has stopped touching the screen, so can resume playback
            // if it has not been paused
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fragment.seeking = false;
                if (!fragment.paused && !fragment.mRunVideo.isPlaying()) {
                    fragment.handler.post(fragment.progressUpdater);
                    fragment.mRunVideo.start();
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP of the
                // same touch.
                return true;
            }
        }
        return false;
    }
}
