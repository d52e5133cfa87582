/*
 * Restarts the review video from the start whenever playback completes, first setting
 * locationReady to true and resetting currentLapIndex to -1 on the fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.media.MediaPlayer;

class RunReviewVideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final RunReviewVideoFragment fragment;

    RunReviewVideoCompletionListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        fragment.locationReady = true;
        fragment.currentLapIndex = -1;
        fragment.mRunVideo.seekTo(0);
        fragment.mRunVideo.start();
    }
}
