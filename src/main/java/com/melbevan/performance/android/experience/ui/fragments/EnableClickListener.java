/*
 * Counterpart of the disable listener: on click, page 0 of the fragment's pager sends
 * onStateChanged(false) to the run list adapter's shared deleteRequestListener, and any other page
 * sends it to the track list adapter's deleteListener.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;

class EnableClickListener implements View.OnClickListener {
    final RunsMainFragment fragment;

    EnableClickListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        (fragment.viewPager.getCurrentItem() == 0
                ? RunListAdapter.deleteRequestListener
                : TrackListAdapter.deleteListener).onStateChanged(false);
    }
}
