/*
 * Replay callbacks for the review map. onReady clears the stall flag and restores the saved
 * position: one player when compareRunId is -1, both otherwise.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;

class ReviewPlaybackCallback implements RunReplayCoordinator.PlaybackListener {
    final RunReviewMapFragment fragment;

    ReviewPlaybackCallback(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onReady() {
        fragment.replayStalled = false;
        if (fragment.compareRunId == -1L) {
            fragment.seekToPosition(fragment.playbackTime);
        } else {
            fragment.setPlaybackPositions(fragment.playbackTime, fragment.comparePlaybackTime);
        }
    }

    @Override
    public void onEnd() {
        // The replay is marked stalled only when the main player is not yet ready at the end.
        if (!fragment.playerState.isReady()) {
            fragment.replayStalled = true;
        }
    }
}
