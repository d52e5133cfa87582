/*
 * Hides the sliding control panel once its hide animation ends, then fades it to transparent.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class TrackSlidingPanelHideAnimator extends AnimatorListenerAdapter {
  final ProjectedRunReviewTrackFragment fragment;

  TrackSlidingPanelHideAnimator(ProjectedRunReviewTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    fragment.mSlidingControlPanel.setVisibility(View.GONE);
    // Clearing the listener on the new fade stops this callback from running again when that fade
    // ends.
    fragment.mSlidingControlPanel.animate().alpha(0f).setListener(null);
  }
}
