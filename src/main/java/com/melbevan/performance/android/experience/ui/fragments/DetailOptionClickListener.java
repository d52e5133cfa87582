/*
 * Click handler that reads mainActivity and runId from the detail fragment when the click happens,
 * so the navigation carries the run id currently shown rather than one captured at construction.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class DetailOptionClickListener implements View.OnClickListener {
    final RunDetailFragment fragment;

    DetailOptionClickListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Navigates to screen id 8, passing the run id.
        FragmentNavigator.navigateTo(8, true,
                                     fragment.mainActivity,
                                     fragment.runId);
    }
}
