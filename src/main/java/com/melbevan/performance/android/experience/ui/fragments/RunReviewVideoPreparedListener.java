/*
 * Finishes setting up the video screen once the media player has prepared. It stores the video's
 * duration on the fragment, disables the seek bar when no positive duration is available, turns
 * the lap label white, and puts back a saved seek position if the bar has not been moved yet.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.graphics.Color;
import android.media.MediaPlayer;

class RunReviewVideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final RunReviewVideoFragment fragment;

    RunReviewVideoPreparedListener(RunReviewVideoFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.videoProgress = fragment.mRunVideo.getDuration() ;
        // A negative duration is clamped to 0, which then takes the disabled-seek branch below.
        fragment.videoProgress = fragment.videoProgress > 0 ? fragment.videoProgress : 0;
        if(fragment.videoProgress == 0) {
          fragment.mSeekBar.setEnabled(false);
        }
        fragment.mLapView.setTextColor(Color.WHITE);
        // The saved position is applied only while the bar is still at 0 or below, so a position
        // already on the bar is kept; the long is cast to int for setProgress.
        if(fragment.seekPosition > 0 && fragment.mSeekBar.getProgress() <= 0) {
            fragment.mSeekBar.setProgress((int) fragment.seekPosition);
        }
    }
}
