/*
 * When loading completes, builds a track list adapter over tracks queried from the fragment's
 * track database, ordered by the activity's default track sort column and order. It then attaches
 * the adapter to the fragment's recycler view. The fragment's item listener, selection listener
 * and database must be set before this runs.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;
import com.melbevan.performance.android.experience.ui.utilities.SimpleCallback;

/* Callback class */
class TrackListDataCallback implements SimpleCallback {
    final TrackListFragment fragment;

    TrackListDataCallback(TrackListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onComplete(){
        MainActivity main_activity = (MainActivity)fragment.getActivity();
        String sort_column_def = MainActivity.defaultTrackSortColumn;
        MainActivity theActivity = (MainActivity)fragment.getActivity();
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        String sort_order_def =  theActivity.defaultTrackSortOrder;
        // Each call runs a fresh ordered query and replaces the fragment's adapter.
        fragment.trackAdapter =
                new TrackListAdapter
                        (fragment.getActivity(),fragment.trackDatabase.queryTracksOrdered (sort_column_def,
                                sort_order_def), fragment.itemListener, fragment.selectionListener,fragment.trackDatabase);

        fragment.recyclerView.setAdapter(fragment.trackAdapter);
    }
}
