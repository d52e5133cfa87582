/*
 * Applies user drags of the drag-run review seek bar to the replay and tracks seeking together
 * with the tap listener. The first user change sets isSeeking, which halts the replay loop, and a
 * change after a tap ends seeking.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewDragSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ProjectedRunReviewDragFragment fragment;

    ProjectedRunReviewDragSeekListener(ProjectedRunReviewDragFragment owner) {
        fragment = owner;
    }

    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            fragment.seekTime = seekBar.getProgress();
            // The video is sought and its resume time set only when the fragment has video;
            // seekTime is recorded either way.
            if (fragment.hasVideo) {
                fragment.mReplayWindow.seekTo(fragment.seekTime);
                fragment.mReplayWindow.setResumeTime(fragment.seekTime);

            }

            if (fragment.isSeeking == false && fragment.seekPending == false) {
                fragment.isSeeking = true;
            } else if (fragment.seekPending) {
                fragment.isSeeking = false;
                // A 1 ms animation plus a direct setProgress snaps the bar to seekTime at once.
                fragment.animateSeekBar(fragment.seekTime, 1);
                fragment.mSeekBar.setProgress(fragment.seekTime);
                fragment.seekPending = false;
            }
        }
    }

    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

    }

    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

    }
}
