/*
 * A single tap marks the seek bar for re-sync and consumes the tap; the next user seek bar change
 * then snaps the bar to the current playback time.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TrackTapGestureListener extends GestureDetector.SimpleOnGestureListener {
  final ProjectedRunReviewTrackFragment fragment;

  TrackTapGestureListener(ProjectedRunReviewTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    fragment.syncPending = true;
    return true;
  }

}
