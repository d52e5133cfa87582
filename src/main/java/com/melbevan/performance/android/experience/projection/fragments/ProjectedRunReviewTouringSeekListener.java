/*
 * Applies user drags of the touring review seek bar to playback and tracks loading together with
 * the tap listener. The first user change sets isLoading, which halts the touring updater, and a
 * change after a tap clears it and animates the bar. Releasing the bar seeks once more.
 */
package com.melbevan.performance.android.experience.projection.fragments;

class ProjectedRunReviewTouringSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final ProjectedRunReviewTouringFragment fragment;

    ProjectedRunReviewTouringSeekListener(ProjectedRunReviewTouringFragment owner) {
        fragment = owner;
    }

    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Seeking and redrawing happen on every user change, before the state checks, so the
            // display follows the finger.
            fragment.seekToProgress(seekBar.getProgress(), seekBar.getMax());
            fragment.updateUi();
            if (fragment.isLoading == false && fragment.seekPending == false) {
                fragment.isLoading = true;
            } else if (fragment.seekPending) {
                fragment.isLoading = false;
                long startTime = fragment.runPlayer.getStartTime();
                long endTime = fragment.runPlayer.getEndTime();
                long elapsedTime = fragment.currentMonoTime - startTime;
                long totalTime = endTime - startTime;
                // The ratio is a percentage: start 1000, end 11000 and current 6000 give 50.0 and
                // progress 50000, and equal start and end give 0 instead of dividing by zero.
                double ratio = totalTime == 0 ? 0 : (100.0 * elapsedTime) / totalTime;

                android.animation.ObjectAnimator objectAnimator = android.animation.ObjectAnimator.ofInt(fragment.mSeekBar,
                        "progress", (int) (ratio * 1000));
                objectAnimator.setDuration(1);
                objectAnimator.setInterpolator(new android.view.animation.LinearInterpolator());
                objectAnimator.start();

                fragment.seekPending = false;
            }
        }
    }

    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {

    }

    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        fragment.seekToProgress(seekBar.getProgress(), seekBar.getMax());
    }
}
