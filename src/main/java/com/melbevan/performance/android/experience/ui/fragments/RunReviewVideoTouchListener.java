/*
 * Refreshes the video fragment's controls visibility at the start of each touch, then returns
 * false so the touch continues to the view's other handling.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

class RunReviewVideoTouchListener implements View.OnTouchListener {

    final RunReviewVideoFragment fragment;

    RunReviewVideoTouchListener(RunReviewVideoFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN counts, so one touch updates the controls once rather than on every
        // move or up event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.updateControlsVisibility();
        }

        return false;
    }
}
