/*
 * Click handler that leaves the review map through FragmentNavigator, with 15 and false as its
 * first two arguments and the fragment's runId and backTargetId passed along.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class RunReviewDeleteClickListener implements View.OnClickListener
{
    final RunReviewMapFragment runReviewFragment;

    RunReviewDeleteClickListener(RunReviewMapFragment fragment)
    {
        this.runReviewFragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        FragmentNavigator.navigateTo(15, false, this.runReviewFragment.getActivity(),
                this.runReviewFragment.runId, this.runReviewFragment.backTargetId);
    }
}
