/*
 * Click handler that navigates through FragmentNavigator with the fragment's run, track, lap and
 * compare selections plus its current graph, then restores the window's default system UI
 * visibility.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class RunReviewShareClickListener implements View.OnClickListener
{
    final RunReviewMapFragment runReviewFragment;

    RunReviewShareClickListener(RunReviewMapFragment fragment)
    {
        this.runReviewFragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        FragmentNavigator.navigateTo(23, true, this.runReviewFragment.getActivity(),
                this.runReviewFragment.runId, this.runReviewFragment.trackId, "RunReviewMapFragment", this.runReviewFragment.lapIndex,
                this.runReviewFragment.compareRunId, this.runReviewFragment.compareLapIndex, this.runReviewFragment.currentGraph);

        // The flags are reset only when they differ from defaultUiVisibility, so an unchanged
        // window is left alone.
        if (this.runReviewFragment.decorView.getSystemUiVisibility() != this.runReviewFragment.defaultUiVisibility)
        {
            this.runReviewFragment.decorView.setSystemUiVisibility(this.runReviewFragment.defaultUiVisibility);
        }
    }
}
