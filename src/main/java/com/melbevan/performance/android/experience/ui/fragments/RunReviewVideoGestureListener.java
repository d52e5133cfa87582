/*
 * Marks the video fragment's playback as started when the user single-taps; other gestures keep
 * the default SimpleOnGestureListener handling.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class RunReviewVideoGestureListener extends GestureDetector.SimpleOnGestureListener {

    final RunReviewVideoFragment fragment;

    RunReviewVideoGestureListener(RunReviewVideoFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        fragment.startedPlayback = true;
        // Returning true reports the tap as consumed to the GestureDetector.
        return true;
    }

}
