/*
 * When loading completes, builds a run list adapter over runs queried from the fragment's
 * database, sorted by the activity's default sort column and order. It then attaches the adapter
 * to the fragment's recycler view. The fragment's selection listener, action listener and database
 * are handed to the adapter, so they must be set before onComplete runs.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.ui.utilities.SimpleCallback;

/**
 * Data callback.
 */
class RunListDataCallback implements SimpleCallback {
    final RunListFragment fragment;

    RunListDataCallback(RunListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        // Set up the adapter for the run list.
        String sort_column_def = MainActivity.defaultSortColumn;
        String sort_order_def =  MainActivity.defaultSortOrder;

        // Each call runs a fresh query and replaces any adapter set earlier.
        fragment.runAdapter =
                new RunListAdapter(fragment.getActivity(),
                        fragment.database.queryRunsNoImage( sort_column_def, sort_order_def), fragment.selectionListener, fragment.actionListener, fragment.database);

        fragment.runsRecyclerView.setAdapter(fragment.runAdapter);
    }
}
