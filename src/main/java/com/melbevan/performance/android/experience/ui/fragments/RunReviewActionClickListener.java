/*
 * Play/pause button handler for the review map: every click calls togglePlayPause, whatever
 * seekLoading and paused currently hold.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class RunReviewActionClickListener implements View.OnClickListener
{
    final RunReviewMapFragment runReviewFragment;

    RunReviewActionClickListener(RunReviewMapFragment fragment)
    {
        this.runReviewFragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (!this.runReviewFragment.seekLoading)
        {
            if (!this.runReviewFragment.paused)
            {
            }
        }

        this.runReviewFragment.togglePlayPause();
    }
}
