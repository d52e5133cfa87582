/*
 * Tracks whether the user is touching the review seek control and restarts the replay ticker on
 * release. ACTION_DOWN sets seeking. A tap reported by the gesture detector, or an ACTION_UP,
 * clears seeking and posts positionRunnable or compareRunnable, chosen by compareRunId, after 33
 * ms.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

class ReviewTouchListener implements View.OnTouchListener {
    final RunReviewMapFragment fragment;

    ReviewTouchListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean touched = false;

        // The gesture detector sees every event first; when it reports a tap the method still
        // returns false, so the view's own touch handling also runs.
        if (fragment.gestureDetector.onTouchEvent(event)) {
            fragment.seeking = false;
            if (fragment.compareRunId == -1L) {
                fragment.handler.postDelayed(fragment.positionRunnable, 33);
            } else {
                fragment.handler.postDelayed(fragment.compareRunnable, 33);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            fragment.seeking = false;
            if (fragment.compareRunId == -1L) {
                fragment.handler.postDelayed(fragment.positionRunnable, 33);
            } else {
                fragment.handler.postDelayed(fragment.compareRunnable, 33);
            }
            touched = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.seeking = true;
            touched = true;
        }
        return touched;
    }
}
