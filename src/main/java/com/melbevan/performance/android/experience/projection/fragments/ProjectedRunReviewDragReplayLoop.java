/*
 * Ticks every 33 ms on the fragment's handler, moving the drag-run review seek bar to the replay
 * position while the fragment is resumed, unpaused and not seeking; otherwise the loop ends.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewDragReplayLoop implements Runnable {
    final ProjectedRunReviewDragFragment fragment;

    ProjectedRunReviewDragReplayLoop(ProjectedRunReviewDragFragment owner) {
        fragment = owner;
    }

    public void run() {
        if (fragment.isResumed() && !fragment.userPaused && !fragment.isSeeking) {
            if (fragment.mReplayWindow.getCurrentPosition() >= fragment.mSeekBar.getMax()) {
                // At the end of the replay, the restart is posted rather than run inline, so it
                // runs after this tick finishes.
                fragment.handler.post(() -> fragment.restartReplay());
            } else {
                fragment.animateSeekBar(fragment.mReplayWindow.getCurrentPosition(), 30);
            }

            fragment.handler.postDelayed(this, 33);
        }
    }
}
