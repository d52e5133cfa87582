package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Date;

/**
 * Advances both run markers from their own clocks, then drives the shared seek bar.
 */
class RunReviewMapPlaybackTask implements Runnable {

    final RunReviewMapFragment fragment;

    RunReviewMapPlaybackTask(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isResumed() && fragment.replayReady) {
            fragment.firstRunTime = fragment.firstRunClock.getElapsedTime(new Date());
            fragment.firstRunReplay.startSeek(fragment.firstRunTime, false);
            fragment.firstRunPosition = fragment.firstRunReplay.getInterpolatedPosition();
            fragment.firstRunMarker.setPosition(fragment.firstRunPosition);
            fragment.firstRunMarker.setRotation(fragment.firstRunReplay.getDistanceTravelled());
            fragment.firstRunMarker.setVisible(true);

            fragment.secondRunTime = fragment.secondRunClock.getElapsedTime(new Date());
            fragment.secondRunReplay.startSeek(fragment.secondRunTime, false);
            fragment.secondRunPosition = fragment.secondRunReplay.getInterpolatedPosition();
            fragment.secondRunMarker.setPosition(fragment.secondRunPosition);
            fragment.secondRunMarker.setRotation(fragment.secondRunReplay.getDistanceTravelled());
            fragment.secondRunMarker.setVisible(true);

            // The longer run drives the overall progress
            fragment.progress = fragment.computeProgress(
                    fragment.firstRunDuration > fragment.secondRunDuration
                            ? fragment.firstRunReplay : fragment.secondRunReplay,
                    fragment.firstRunDuration > fragment.secondRunDuration
                            ? fragment.firstRunTime : fragment.secondRunTime);

            // At the end, the replay loops unless it is paused.
            if (fragment.progress >= 100 && !fragment.paused) {
                // Clears every queued callback, including a pending repost, before rewinding
                // markers, clocks and replays.
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.moveMarkersToStart(
                        fragment.firstRunReplay.getLapStart(),
                        fragment.secondRunReplay.getLapStart());
                fragment.restartClocks();
                fragment.firstRunReplay.reset();
                fragment.secondRunReplay.reset();
                fragment.mSeekBar.setProgress(0);
                fragment.progress = 0;
            }

            // The seek bar works in thousandths of a percent, so progress 42.5 animates to 42500.
            ObjectAnimator animation = ObjectAnimator.ofInt(
                    fragment.mSeekBar,
                    "progress",
                    (int) (fragment.progress * 1000));
            // This short linear tween smooths the bar between ticks.
            animation.setDuration(30);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
            fragment.updateRunStats();

            // Auto-hide the video controls after 10 seconds without interaction
            if (System.currentTimeMillis() - fragment.lastControlsInteraction >= 10000 &&
                    fragment.mVideoControls.getVisibility() == View.VISIBLE) {
                fragment.hideVideoControls();
            }

            // Also reposts after a loop restart, so playback continues until paused or seeking.
            if (!fragment.paused && !fragment.seeking) {
                fragment.handler.postDelayed(this, RunReviewMapFragment.UPDATE_INTERVAL);
            }
        }
    }
}
