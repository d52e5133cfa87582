/*
 * Gesture callbacks for RunReviewVideoFragment's GestureDetector.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class RunReviewGestureListener extends GestureDetector.SimpleOnGestureListener {
    final RunReviewVideoFragment fragment;

    RunReviewGestureListener(RunReviewVideoFragment runReviewVideoFragment) {
        this.fragment = runReviewVideoFragment;
    }

    /**
     * Returning true from onDown lets the detector keep handling the rest of the gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Single taps are not consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
