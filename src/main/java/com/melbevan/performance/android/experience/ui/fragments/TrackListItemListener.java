/*
 * Routes track list row actions: delete stores the track id on the list fragment and opens
 * GeneralAppbar's fragment dialog, and share navigates with that id.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.v4.app.Fragment;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

class TrackListItemListener implements TrackListAdapter.TrackActionListener
{
    final TrackListFragment trackListFragment;
    final Fragment fragment;

    TrackListItemListener(TrackListFragment trackListFragment, Fragment fragment)
    {
        this.trackListFragment = trackListFragment;
        this.fragment = fragment;
    }

    @Override
    public void delete(long trackId)
    {
        this.trackListFragment.selectedTrackId = trackId;
        // selectedTrackId is set first, so it is in place before the dialog appears; the dialog is
        // tied to the separately passed fragment, not to trackListFragment.
        GeneralAppbar.showFragmentDialog((MainActivity)this.trackListFragment.getActivity(), this.fragment, false);
    }

    @Override
    public void share(long trackId)
    {
        FragmentNavigator.navigateTo(16, true, this.trackListFragment.activity, trackId);
    }
}
