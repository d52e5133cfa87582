package com.melbevan.performance.android.experience.ui.fragments;

import android.support.v4.app.Fragment;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

/**
 * Listener for run list item actions.
 *
 */
class RunItemActionCallback implements RunListAdapter.RunActionListener {
    /**
     * listFragment supplies the activity and holds the pending delete id; hostFragment is passed
     * to the delete dialog. Every action casts the activity to MainActivity.
     */
    final RunListFragment listFragment;
    final Fragment hostFragment;

    RunItemActionCallback(RunListFragment listFragment, Fragment hostFragment){
        this.listFragment = listFragment;
        this.hostFragment = hostFragment;
    }

    /**
     * A request from the specified item to delete itself.
     *
     * @param itemId The id of the item that is requesting deletion.
     */
    @Override
    public void delete(long itemId) {
        // Stored before the dialog opens; only one id is kept, so a second request replaces the
        // first.
        listFragment.pendingDeleteId = itemId;
        GeneralAppbar.showFragmentDialog((MainActivity) listFragment.getActivity(), hostFragment,true);
    }

    /**
     * A request from the specified item to share itself.
     *
     * @param itemId The id of the item that is requesting sharing.
     */
    @Override
    public void share(long itemId) {
        GeneralAppbar.showRunOptionsDialog(itemId, (MainActivity) listFragment.getActivity());
    }


    /**
     * Requests creation of a new track from the detail of a run.
     *
     * @param itemId The id of the run used to create the track data.
     */
    @Override
    public void createTrack(long itemId) {
        // The run id is passed as the navigation argument.
        FragmentNavigator.navigateTo(22, true, listFragment.getActivity(), itemId, false, 0);
    }

    /**
     * A request from the specified item to export itself.
     *
     * @param itemId The id of the item that is requesting exporting.
     */
    @Override
    public void export(long itemId) {
        GeneralAppbar.showExportDialog(itemId, (MainActivity) listFragment.getActivity());
    }
}
