/*
 * Turns user drags on the run-review seek bar into a new video position and playback time on
 * RunReviewVideoFragment, whose fields it reads and writes directly. The bar's fraction sets
 * videoSeekTime and the video position. A new Extrapolator is then started from the matching time,
 * and the lap display follows that time. The seeking and startedPlayback flags on the fragment
 * decide whether the progress is written back.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.widget.SeekBar;

import com.melbevan.performance.android.experience.geo.Extrapolator;

import java.util.Date;

class RunReviewSeekListener implements SeekBar.OnSeekBarChangeListener {
    final RunReviewVideoFragment fragment;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    RunReviewSeekListener(RunReviewVideoFragment runReviewVideoFragment) {
        this.fragment = runReviewVideoFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The third argument is true only for user drags; all other changes, and any change while
        // seeking is loading, are ignored.
        if (z && !this.fragment.isSeekingLoading) {
            this.fragment.lastTouchTime = System.currentTimeMillis();
            // Progress 250 of max 1000 gives 0.25; with videoProgress 120, videoSeekTime becomes
            // 30.
            double fraction = (((double) 1) * ((double) seekBar.getProgress())) / ((double) seekBar.getMax());
            this.fragment.videoSeekTime = (int) ((((double) this.fragment.videoProgress) * ((double) 1)) * fraction);
            this.fragment.restoreVideoPosition();
            if (!(this.fragment.paused || this.fragment.startedPlayback)) {
                this.fragment.mRunVideo.pause();
            }
            // For example, videoSeekTime 30 gives 30000, plus getLapStart() unless location mode
            // is off.
            this.fragment.duration = (this.fragment.videoSeekTime * 1000L) + (this.fragment.locationMode == RunReviewVideoFragment.LOCATION_MODE_OFF.intValue() ? 0 : this.fragment.playbackHelper.getLapStart());
            // Restarts the playback clock at the current time from the new duration, and the
            // duration is then re-read from it.
            this.fragment.playbackClock = new Extrapolator(1000000L, new Date(), this.fragment.duration);
            this.fragment.duration = this.fragment.playbackClock.estimateDistance(new Date());
            this.fragment.updateLapForPosition(this.fragment.duration);
            // The first drag while not playing only sets seeking. When playback had started, the
            // bar is set to this drag's value and both flags are cleared.
            if (!this.fragment.seeking && !this.fragment.startedPlayback) {
                this.fragment.seeking = true;
            } else if (this.fragment.startedPlayback) {
                this.fragment.seeking = false;
                this.fragment.mSeekBar.setProgress(i);
                this.fragment.startedPlayback = false;
            }
        }
    }
}
