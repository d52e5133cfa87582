/*
 * Listener that keeps one shared field, fragment.lastSystemUiVisibleTime, up to date; it only
 * writes that field and never reads it, so what the time is used for lies with the fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

/**
 * Stores the epoch-millisecond time of each change to visibility 0; other values leave the stored
 * time unchanged.
 */
class RunReviewMapSystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    final RunReviewMapFragment fragment;

    RunReviewMapSystemUiListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Remember when the system UI became fully visible again.
        if (visibility == 0) {
            fragment.lastSystemUiVisibleTime = System.currentTimeMillis();
        }
    }
}
