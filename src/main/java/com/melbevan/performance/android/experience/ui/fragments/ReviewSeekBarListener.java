package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;

import java.util.Date;

/**
 * Seeks the replay when the user drags the review seek bar.
 */
class ReviewSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RunReviewMapFragment fragment;

    ReviewSeekBarListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes act here. Progress set in code, including by the animator below,
        // reports fromUser false and cannot loop back.
        if (fromUser) {
            RunReplayCoordinator coordinator;
            // Progress as a fraction of the maximum. For example, 250 of 1000 gives 0.25.
            double percentage = seekBar.getProgress() * 1.0 / seekBar.getMax();
            if (fragment.compareRunId == -1L) {
                fragment.seekSeconds = fragment.primaryReplay.getTimeAt(percentage);
                // seekSeconds is scaled by 1000 and added to the lap start. For example, a start
                // of 5000 and 2.5 gives 7500.
                fragment.primaryTime = fragment.primaryReplay.getLapStart() + fragment.seekSeconds * 1000;
                fragment.primaryExtrapolator = new Extrapolator(1000000L, new Date(), fragment.primaryTime);
                fragment.primaryTime = fragment.primaryExtrapolator.estimateDistance(new Date());
                fragment.primaryReplay.startSeek(fragment.primaryTime, true);
                fragment.showReplayPosition(fragment.primaryReplay);
                // The first drag event without a tap marks touch as active. A pending tap instead
                // snaps to the ideal position and consumes the tap flag.
                if (!fragment.touchActive && !fragment.singleTap) {
                    fragment.touchActive = true;
                } else if (fragment.singleTap) {
                    fragment.touchActive = false;
                    fragment.seekFraction = fragment.seekToIdealPosition(fragment.primaryReplay, fragment.primaryTime);

                    ObjectAnimator progressAnimator = ObjectAnimator.ofInt(fragment.mSeekBar,
                            "progress",
                            new int[]{(int) (fragment.seekFraction * 1e3)});
                    // A 1 ms linear animation makes the snap effectively immediate.
                    progressAnimator.setDuration(1);
                    progressAnimator.setInterpolator(new LinearInterpolator());
                    progressAnimator.start();
                    fragment.singleTap = false;
                }
            } else {
                // The longer run drives the time lookup, so the bar spans its whole lap.
                coordinator = fragment.primaryDuration > fragment.secondaryDuration
                        ? fragment.primaryReplay : fragment.secondaryReplay;
                fragment.seekSeconds = coordinator.getTimeAt(percentage);

                fragment.primaryTime = fragment.primaryReplay.getLapStart() + fragment.seekSeconds * 1000;
                // Both replays seek to the same offset from their own lap starts.
                fragment.secondaryTime = fragment.secondaryReplay.getLapStart() + fragment.seekSeconds * 1000;

                fragment.primaryExtrapolator = new Extrapolator(1000000L, new Date(), fragment.primaryTime);
                fragment.primaryTime = fragment.primaryExtrapolator.estimateDistance(new Date());
                fragment.primaryReplay.startSeek(fragment.primaryTime, true);

                fragment.secondaryExtrapolator = new Extrapolator(1000000L, new Date(), fragment.secondaryTime);
                fragment.secondaryTime = fragment.secondaryExtrapolator.estimateDistance(new Date());
                fragment.secondaryReplay.startSeek(fragment.secondaryTime, true);

                if (fragment.primaryDuration > fragment.secondaryDuration) {
                    fragment.seekFraction = fragment.seekToIdealPosition(fragment.primaryReplay, fragment.primaryTime);
                } else {
                    fragment.seekFraction = fragment.seekToIdealPosition(fragment.secondaryReplay, fragment.secondaryTime);
                }

                fragment.primaryPosition = fragment.primaryReplay.getInterpolatedPosition();
                fragment.primaryMarker.setPosition(fragment.primaryPosition);
                fragment.primaryMarker.setRotation(fragment.primaryReplay.getDistanceTravelled());
                fragment.primaryMarker.setVisible(true);

                fragment.secondaryPosition = fragment.secondaryReplay.getInterpolatedPosition();
                fragment.secondaryMarker.setPosition(fragment.secondaryPosition);
                fragment.secondaryMarker.setRotation(fragment.secondaryReplay.getDistanceTravelled());
                fragment.secondaryMarker.setVisible(true);
            }
            // Recorded on every user seek in both modes, before the readouts and map refresh.
            fragment.lastSeekTime = System.currentTimeMillis();
            fragment.refreshReadouts();
            fragment.refreshMap();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
