/*
 * Turns any click on the view it is attached to into a call to the run review graph fragment's
 * fullscreen toggle.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class RunReviewGraphClickListener implements View.OnClickListener {

    final RunReviewGraphFragment fragment;

    RunReviewGraphClickListener(RunReviewGraphFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleFullscreen();
    }
}
