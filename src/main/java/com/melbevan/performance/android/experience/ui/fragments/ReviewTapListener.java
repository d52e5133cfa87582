/*
 * Records that a single tap ended; ReviewSeekBarListener consumes the flag. Returning true makes
 * ReviewTouchListener take its gesture branch.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReviewTapListener extends GestureDetector.SimpleOnGestureListener {
    final RunReviewMapFragment fragment;

    ReviewTapListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        fragment.singleTap = true;
        return true;
    }
}
