package com.melbevan.performance.android.experience.ui.fragments;

import android.os.AsyncTask;

import com.melbevan.performance.android.experience.util.DisplayFormatter;

/**
 * Builds the video path and loads the run's location data off the main thread. Loading the video
 * and playback start in onPostExecute on the main thread.
 */
class VideoLoadTask extends AsyncTask<Void, Void, Void> {

    final RunReviewVideoFragment fragment;
    private boolean locationDataLoaded;

    VideoLoadTask(RunReviewVideoFragment f) {
        fragment = f;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        fragment.videoPath = DisplayFormatter.getPhotoDirectory() + fragment.run.getVideoPath() + DisplayFormatter.getVideoExtension();
        locationDataLoaded = fragment.playbackHelper.load(fragment.runId);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!fragment.videoAvailable) {
            fragment.loadVideo(fragment.videoPath);
        }
        fragment.viewReady = true;
        fragment.showSeekingLoading(false);
        // Playback starts only when a video was loaded and the fragment is not paused.
        if (fragment.progressRunning && !fragment.paused) {
            fragment.mRunVideo.start();
        }
    }
}
