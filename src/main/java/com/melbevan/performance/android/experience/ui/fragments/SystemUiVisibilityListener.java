/*
 * Records the current time in the fragment's lastSeekOffset each time the system UI visibility
 * flags return to zero.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final RunReviewVideoFragment fragment;

    SystemUiVisibilityListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Zero means no visibility flags are set; any other value is ignored.
        if (visibility == 0) {
            fragment.lastSeekOffset = System.currentTimeMillis();
        }
    }
}
