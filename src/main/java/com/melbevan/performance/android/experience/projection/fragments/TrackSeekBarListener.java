/*
 * Turns user drags of the playback seek bar into seeks. After a tap, it re-aligns the bar with the
 * current playback time.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.SeekBar;

class TrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final ProjectedRunReviewTrackFragment fragment;

  TrackSeekBarListener(ProjectedRunReviewTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      fragment.seekToFraction(seekBar.getProgress(), seekBar.getMax());
      fragment.refreshUi();
      // The first user change marks a seek as touched, which halts the refresh loop; a later
      // change after a tap clears the mark again.
      if (!fragment.seekTouched && !fragment.syncPending) {
        fragment.seekTouched = true;
        return;
      } else if (fragment.syncPending) {
        fragment.seekTouched = false;
        final long sfmtBase = fragment.runData.getStartTime();
        final long sfmtEnd = fragment.runData.getEndTime();
        final long sfmtWhere = fragment.currentMonoTime - sfmtBase;
        final long sfmtTotal = sfmtEnd - sfmtBase;
        // Position as a percentage of the run: start 1000, end 5000 and current 2000 give 25.0,
        // which becomes progress 25000; a zero-length run gives 0.
        double seekPct = (sfmtTotal != 0) ? (sfmtWhere * 100.0 / sfmtTotal) : 0.0;

        // Progress set by the animator reports fromUser as false, so this listener does not
        // re-enter the seek path.
        ObjectAnimator animation = ObjectAnimator.ofInt(fragment.mSeekBar, "progress", (int) (seekPct * 1000.0));
        animation.setDuration(1);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        fragment.syncPending = false;
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
