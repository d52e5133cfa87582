package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melbevan.performance.android.experience.geo.Extrapolator;

import java.util.Date;

/**
 * Used internally in the RunReviewVideoFragment to update the playback display at regular intervals
 */
/*package*/ class VideoProgressUpdater implements Runnable {

        /*package*/ final RunReviewVideoFragment fragment;

        /*package*/ VideoProgressUpdater(RunReviewVideoFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // While seeking, or before the view is ready, nothing runs and nothing is reposted.
            // The loop stops until it is posted again.
            if (!fragment.seeking && fragment.viewReady) {
                // Playback time comes from playbackClock at the current moment, not from the
                // video.
                fragment.duration = fragment.playbackClock.estimateDistance(new Date());

                // Update the info display with the current playback position
                fragment.updateLapForPosition(fragment.duration);
                // locationReady resets the seek bar and restarts playbackClock from now. The start
                // offset is 0 when location mode is off.
                if (fragment.locationReady) {
                    fragment.mSeekBar.setProgress(0);
                    fragment.locationReady = false;

                    fragment.playbackClock = new Extrapolator(1000000, new Date(), (fragment.locationMode == RunReviewVideoFragment.LOCATION_MODE_OFF.intValue()) ? 0 : fragment.playbackHelper.getLapStart());
                } else {
                    double progress = 0;
                    if (fragment.videoProgress > 0) {
                        // Multiplying by 1.0 avoids integer division: 30000 of 120000 ms gives
                        // 0.25, or 250 on a seek bar max of 1000. While videoProgress is not
                        // positive, the bar animates to 0.
                        progress = fragment.mRunVideo.getCurrentPosition() * 1.0 / fragment.mRunVideo.getDuration();
                    }

                    ObjectAnimator animation = ObjectAnimator.ofInt(fragment.mSeekBar,
                            "progress", (int) (progress * fragment.mSeekBar.getMax()));
                    // 100 ms is shorter than the 150 ms repeat, so each animation ends before the
                    // next tick.
                    animation.setDuration(100); // 0.1 second
                    animation.setInterpolator(new LinearInterpolator());
                    animation.start();
                }

                // Controls hide automatically 3 s after the last touch.
                if (System.currentTimeMillis() - fragment.lastTouchTime >= 3000) {
                    if (fragment.mVideoControls.getVisibility() == View.VISIBLE) {
                        fragment.updateControlsVisibility();
                    }
                }

                //repeat while the fragment is resumed and not paused
                if (fragment.isResumed() && !fragment.paused) {
                    // Repeating stops once paused or no longer resumed, and something must post it
                    // again.
                    fragment.handler.postDelayed(this, 150);
                }
            }
        }
    }
