package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import java.util.Date;

/**
 * Polls the replay each tick. It stops rescheduling once the fragment is not resumed or the replay
 * is not ready.
 */
class RunReviewMapUpdater implements Runnable {

    final RunReviewMapFragment fragment;

    RunReviewMapUpdater(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isResumed() && fragment.replayReady) {
            fragment.firstRunTime = fragment.firstRunClock.getElapsedTime(new Date());
            if (fragment.firstRunReplay.startSeek(fragment.firstRunTime, false)) {
                fragment.refreshRunData();
            }

            fragment.updatePlaybackProgress(false);

            // Reposts itself until paused, seeking or finished. A finished replay is not reposted,
            // so onReplayFinished runs once per finish.
            if (!fragment.paused && !fragment.seeking && !fragment.finished) {
                fragment.handler.postDelayed(this, RunReviewMapFragment.UPDATE_INTERVAL);
            } else if (fragment.finished) {
                fragment.onReplayFinished(true);
            }

            // Auto-hide the video controls after 10 seconds without interaction
            if (System.currentTimeMillis() - fragment.lastControlsInteraction >= 10000 &&
                    fragment.mVideoControls.getVisibility() == View.VISIBLE) {
                fragment.hideVideoControls();
            }
        }
    }
}
