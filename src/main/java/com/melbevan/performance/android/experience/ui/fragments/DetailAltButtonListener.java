/*
 * Click handler that reads mainActivity and runId from the detail fragment when the click happens,
 * not when the listener is built, so it uses the current run id.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class DetailAltButtonListener implements View.OnClickListener {
    final RunDetailFragment fragment;

    DetailAltButtonListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Navigates to screen id 9, passing the run id.
        FragmentNavigator.navigateTo(9, true,
                fragment.mainActivity,
                fragment.runId);
    }
}
