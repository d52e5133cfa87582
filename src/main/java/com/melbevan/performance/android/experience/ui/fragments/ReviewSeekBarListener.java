/*
 * Turns user drags on the review seek bar into a replay time and moves the replay there. The bar
 * fraction becomes seconds through a RunReplayCoordinator, that offset is added to the lap start,
 * a fresh Extrapolator recomputes it, and the result goes to startSeek. With compareRunId at -1
 * only the main player moves; otherwise both players seek to the same elapsed time and both
 * markers are redrawn. It shares the seeking and singleTap flags with ReviewTouchListener and
 * ReviewTapListener.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;

import java.util.Date;

class ReviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RunReviewMapFragment fragment;

    ReviewSeekBarListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including the animator below, arrive with fromUser false and are
        // ignored, so setting the progress here does not re-enter this branch.
        if (fromUser) {
            RunReplayCoordinator coordinator;
            long seekSeconds;
            // Multiplying by 1.0 forces floating-point division: progress 250 with max 1000 gives
            // 0.25, where integer division would give 0.
            double percentage = seekBar.getProgress() * 1.0 / seekBar.getMax();
            if (fragment.compareRunId == -1L) {
                seekSeconds = fragment.playerState.getTimeAt(percentage);
                // seekSeconds is scaled by 1000 before being added to the lap start: a lap start
                // of 5000 with 12 seconds gives 17000.
                fragment.playbackTime = fragment.playerState.getLapStart() + seekSeconds * 1000;
                fragment.positionClock = new Extrapolator(1000000L, new Date(), fragment.playbackTime);
                fragment.playbackTime = fragment.positionClock.estimateDistance(new Date());
                fragment.playerState.startSeek(fragment.playbackTime, true);
                fragment.updateLapState(fragment.playerState);
                // A first user change with no pending tap only marks that a drag is in progress.
                // If ReviewTapListener has flagged a tap, the drag flag is cleared, the bar is
                // animated to the computed position in 1 ms, and the tap flag is consumed. A
                // continuing drag matches neither branch.
                if (!fragment.seeking && !fragment.singleTap) {
                    fragment.seeking = true;
                } else if (fragment.singleTap) {
                    fragment.seeking = false;
                    fragment.progressPercent = fragment.getProgressPercent(fragment.playerState, fragment.playbackTime);

                    // The fraction is scaled by 1e3 for the progress value: 0.4 becomes 400.
                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(fragment.mSeekBar,
                            "progress",
                            new int[]{(int) (fragment.progressPercent * 1e3)});
                    progressAnimator.setDuration(1);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();
                    fragment.singleTap = false;
                }
            } else {
                // The longer lap drives the mapping, so the full bar spans that lap's duration.
                // When the durations are equal, the compare player is used.
                coordinator = fragment.lapDurationMs > fragment.compareLapDurationMs
                        ? fragment.playerState : fragment.comparePlayer;
                seekSeconds = coordinator.getTimeAt(percentage);

                // Both times use the same seconds offset from their own lap starts, so the two
                // markers show the same elapsed lap time.
                fragment.playbackTime = fragment.playerState.getLapStart() + seekSeconds * 1000;
                fragment.comparePlaybackTime = fragment.comparePlayer.getLapStart() + seekSeconds * 1000;

                fragment.positionClock = new Extrapolator(1000000L, new Date(), fragment.playbackTime);
                fragment.playbackTime = fragment.positionClock.estimateDistance(new Date());
                fragment.playerState.startSeek(fragment.playbackTime, true);

                fragment.comparePositionClock = new Extrapolator(1000000L, new Date(), fragment.comparePlaybackTime);
                fragment.comparePlaybackTime = fragment.comparePositionClock.estimateDistance(new Date());
                fragment.comparePlayer.startSeek(fragment.comparePlaybackTime, true);

                // Progress follows the same player that was chosen for the mapping above.
                if (fragment.lapDurationMs > fragment.compareLapDurationMs) {
                    fragment.progressPercent = fragment.getProgressPercent(fragment.playerState, fragment.playbackTime);
                } else {
                    fragment.progressPercent = fragment.getProgressPercent(fragment.comparePlayer, fragment.comparePlaybackTime);
                }

                // Unlike single-run mode, this branch moves both markers directly from the
                // interpolated positions and headings. It does not touch seeking or singleTap.
                fragment.currentLatLng = fragment.playerState.getInterpolatedPosition();
                fragment.currentMarker.setPosition(fragment.currentLatLng);
                fragment.currentMarker.setRotation(fragment.playerState.getHeading());
                fragment.currentMarker.setVisible(true);

                fragment.compareLatLng = fragment.comparePlayer.getInterpolatedPosition();
                fragment.ghostMarker.setPosition(fragment.compareLatLng);
                fragment.ghostMarker.setRotation(fragment.comparePlayer.getHeading());
                fragment.ghostMarker.setVisible(true);
            }
            // Recorded on every user seek in both modes, before the readouts refresh.
            fragment.lastTickTime = System.currentTimeMillis();
            fragment.refreshReadouts();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
