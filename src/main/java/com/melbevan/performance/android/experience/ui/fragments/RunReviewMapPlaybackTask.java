/*
 * Runs one frame of a review that replays a run beside a comparison run on the map. Each tick
 * reads both position clocks, seeks both players to those times and moves the current and ghost
 * markers. It then takes progress from the longer lap, animates the seek bar and reposts itself on
 * the fragment's handler. All state lives on the fragment, so clocks, players and markers must be
 * set up before readyToDrawRoute becomes true.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Date;

class RunReviewMapPlaybackTask implements Runnable {

    final RunReviewMapFragment fragment;

    RunReviewMapPlaybackTask(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // When the fragment is not resumed or the route is not ready, the tick does nothing and
        // does not repost, which ends the loop.
        if (fragment.isResumed() && fragment.readyToDrawRoute) {
            fragment.playbackTime = fragment.positionClock.estimateDistance(new Date());
            fragment.playerState.startSeek(fragment.playbackTime, false);
            fragment.currentLatLng = fragment.playerState.getInterpolatedPosition();
            fragment.currentMarker.setPosition(fragment.currentLatLng);
            fragment.currentMarker.setRotation(fragment.playerState.getHeading());
            fragment.currentMarker.setVisible(true);

            fragment.comparePlaybackTime = fragment.comparePositionClock.estimateDistance(new Date());
            fragment.comparePlayer.startSeek(fragment.comparePlaybackTime, false);
            fragment.compareLatLng = fragment.comparePlayer.getInterpolatedPosition();
            fragment.ghostMarker.setPosition(fragment.compareLatLng);
            fragment.ghostMarker.setRotation(fragment.comparePlayer.getHeading());
            fragment.ghostMarker.setVisible(true);

            // The longer run drives the overall progress
            fragment.progressPercent = fragment.getProgressPercent(
                    fragment.lapDurationMs > fragment.compareLapDurationMs
                            ? fragment.playerState : fragment.comparePlayer,
                    fragment.lapDurationMs > fragment.compareLapDurationMs
                            ? fragment.playbackTime : fragment.comparePlaybackTime);

            // Once the longer run reaches the end while playing, the task clears pending callbacks
            // and rewinds the markers, clocks and both players. It also zeroes the seek bar so the
            // replay loops, and this tick still animates and reposts below.
            if (fragment.progressPercent >= 100 && !fragment.paused) {
                fragment.handler.removeCallbacksAndMessages(null);
                fragment.moveMarkersToStart(
                        fragment.playerState.getLapStart(),
                        fragment.comparePlayer.getLapStart());
                fragment.restartClocks();
                fragment.playerState.reset();
                fragment.comparePlayer.reset();
                fragment.mSeekBar.setProgress(0);
                fragment.progressPercent = 0;
            }

            // The percent is multiplied by 1000 and truncated, so 42.5 percent becomes a progress
            // of 42500. The 30 ms linear animation smooths the step between ticks.
            ObjectAnimator animation = ObjectAnimator.ofInt(
                    fragment.mSeekBar,
                    "progress",
                    (int) (fragment.progressPercent * 1000));
            animation.setDuration(30);
            animation.setInterpolator(new LinearInterpolator());
            animation.start();
            fragment.updateCarDisplays();

            // Auto-hide the video controls after 10 seconds without interaction
            if (System.currentTimeMillis() - fragment.lastTickTime >= 10000 &&
                    fragment.mVideoControls.getVisibility() == View.VISIBLE) {
                fragment.updateControlsVisibility();
            }

            // The task reposts only while neither paused nor seeking, so resuming needs a fresh
            // post of this task.
            if (!fragment.paused && !fragment.seeking) {
                fragment.handler.postDelayed(this, RunReviewMapFragment.FRAME_DELAY_MS);
            }
        }
    }
}
