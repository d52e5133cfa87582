/*
 * Switches the delete state of whichever list the fragment's pager shows: page 0 sends
 * onStateChanged(true) to the run list adapter's shared deleteRequestListener, and any other page
 * sends it to the track list adapter's deleteListener.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;

class DisableClickListener implements View.OnClickListener {
    final RunsMainFragment fragment;

    DisableClickListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        (fragment.viewPager.getCurrentItem() == 0
                ? RunListAdapter.deleteRequestListener
                : TrackListAdapter.deleteListener).onStateChanged(true);
    }
}
