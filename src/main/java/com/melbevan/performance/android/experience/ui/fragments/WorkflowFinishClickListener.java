/*
 * Finishes the first-time vehicle setup flow on click: it saves the fragment's data, navigates
 * with FragmentNavigator, queues one back stack pop per fragment the manager holds, ensures the
 * drawer, and records that the workflow has run.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.preference.PreferenceManager;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class WorkflowFinishClickListener implements View.OnClickListener {
    final VehicleDetailFirstTimeFragment fragment;

    WorkflowFinishClickListener(VehicleDetailFirstTimeFragment vehicleDetailFirstTimeFragment) {
        this.fragment = vehicleDetailFirstTimeFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.fragment.saveAll();
        FragmentNavigator.navigateTo(0, false, this.fragment.mainActivity);
        // Remove/clean up already existing fragments
        int backStackEntries = this.fragment.getFragmentManager().getFragments().size();
        for (int i = 0; i < backStackEntries; i++) {
            this.fragment.getFragmentManager().popBackStack();
        }
        this.fragment.mainActivity.ensureDrawer();

        // The flag is written only when not already set, and commit writes it synchronously.
        if (!PreferenceManager.getDefaultSharedPreferences(this.fragment.getContext()).getBoolean("pref_user_info_workflow_launched", false)) {
            PreferenceManager.getDefaultSharedPreferences(this.fragment.getContext()).edit()
                .putBoolean("pref_user_info_workflow_launched", true)
                .commit();
        }
    }
}
