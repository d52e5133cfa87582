/*
 * Drives one frame of single-run review playback. It reads the position clock, seeks the player to
 * that time and refreshes the gauges only when startSeek returns true, then updates progress. It
 * reposts itself every FRAME_DELAY_MS while playing and stops once the fragment is not resumed or
 * the route is not ready.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import java.util.Date;

class RunReviewMapUpdater implements Runnable {

    final RunReviewMapFragment fragment;

    RunReviewMapUpdater(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isResumed() && fragment.readyToDrawRoute) {
            fragment.playbackTime = fragment.positionClock.estimateDistance(new Date());
            if (fragment.playerState.startSeek(fragment.playbackTime, false)) {
                fragment.updateGaugeModel();
            }

            fragment.updateProgress(false);

            // Reposts itself until paused or seeking; updateProgress loops the replay at its end.
            if (!fragment.paused && !fragment.seeking) {
                fragment.handler.postDelayed(this, RunReviewMapFragment.FRAME_DELAY_MS);
            }

            // Auto-hide the video controls after 10 seconds without interaction
            if (System.currentTimeMillis() - fragment.lastTickTime >= 10000 &&
                    fragment.mVideoControls.getVisibility() == View.VISIBLE) {
                fragment.updateControlsVisibility();
            }
        }
    }
}
