/*
 * Lists stored tracks in a RecyclerView through a TrackListAdapter built on a sorted
 * TrackMetadataDbAdapter query, with re-sorting, deletion and multi-select. onCreate opens the
 * database and builds a first adapter, onCreateView attaches it, and onStart swaps in a fresh
 * adapter for the saved sort choice, so the query runs again on every start. Scroll position and
 * sort index are kept in MainActivity fields so they survive view recreation. The chosen column
 * and order go into MainActivity's static defaults for later rebuilds.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Fragment that lists the tracks.
 */

public class TrackListFragment extends Fragment {
    Activity activity;
    TrackListAdapter trackAdapter;
    TrackMetadataDbAdapter trackDatabase;
    RecyclerView recyclerView;
    private Context context;
    private String sortColumn;
    String sortByString;
    ProgressDialog progressDialog;
    private String sortOrder;
    TrackListAdapter.TrackActionListener itemListener;
    EditSessionListener selectionListener;
    private final String dialogTag = "dialog";
    /**
     * These order strings are passed to queryTracksOrdered along with a column name; the NOCASE
     * pair adds SQLite collation text so title order ignores letter case.
     */
    private final String sortAscending = "ASC";
    private final String sortDescending = "DESC";
    private final String sortNameDescending = "COLLATE NOCASE DESC";
    private final String sortNameAscending = "COLLATE NOCASE ASC";
    /**
     * -1 means no track is chosen; onActivityResult deletes only when this is zero or more.
     */
    long selectedTrackId = -1;
    private SingleChoiceDialog sortDialog;
    /**
     * Selection saved in onSaveInstanceState and reapplied by onStart when both fields are set;
     * both are reset after use.
     */
    private List<Long> pendingDeleteIds;
    private boolean hasPendingSelection = false;

    /**
     * Factory method for a new instance
     * @return a new TrackListFragment
     */

    public static TrackListFragment newInstance() {
        TrackListFragment trackListFragment = new TrackListFragment();
        Bundle bundle = new Bundle();
        trackListFragment.setArguments(bundle);
        return trackListFragment;
    }

    /**
     * Displays the sort options dialog
     */

    public void showSortOptions() {
        showSortDialog();
    }

    /**
     * Cache the position in the scrolling list for returning later.
     */

    public void saveScrollPosition() {
        if (recyclerView != null) {
            // The cast holds because both layout managers set in this class, GridLayoutManager and
            // LinearLayoutManager, are LinearLayoutManager types.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ((MainActivity)getActivity()).tracksReturnIndex = layoutManager.findFirstVisibleItemPosition();
            View firstView = layoutManager.getChildAt(0);
            ((MainActivity)getActivity()).tracksTopOffset = (firstView == null) ? 0
                    : (firstView.getTop() - layoutManager.getPaddingTop());
        }
        // The sort index is saved only after the dialog has been created; otherwise the stored
        // value is left as it was.
        if (sortDialog != null) {
            ((MainActivity)getActivity()).tracksSortSavedValue = sortDialog.getSelectedIndex();
        }
    }

    /**
     *
     * @param sortOption index of the chosen sort option
     */

    final void applySortOrder(int sortOption) {
        // Maps index to ordering: 0 is date descending, 1 date ascending, 2 title ascending, 3
        // title descending, and any other value falls back to date ascending. Each call rebuilds
        // the adapter from a fresh query and needs recyclerView to exist.
        switch (sortOption) {
            case 1:
                sortColumn = "datetimestamp";
                sortOrder = sortAscending;
                break;
            case 2:
                sortColumn = "title";
                sortOrder = sortNameAscending;
                break;
            case 3:
                sortColumn = "title";
                sortOrder = sortNameDescending;
                break;
            case 0:
                sortColumn = "datetimestamp";
                sortOrder = sortDescending;
                break;
            default:
                sortColumn = "datetimestamp";
                sortOrder = sortAscending;
        }
        // Stored statically so that onActivityResult rebuilds the list in the same order.
        MainActivity.defaultTrackSortColumn = sortColumn;
        MainActivity.defaultTrackSortOrder = sortOrder;
        trackAdapter = new TrackListAdapter(activity, trackDatabase
                .queryTracksOrdered(MainActivity.defaultTrackSortColumn, MainActivity.defaultTrackSortOrder),
                itemListener, selectionListener, trackDatabase);
        recyclerView.setAdapter(trackAdapter);
    }

    /**
     * Shows the sort dialog, creating it on first use.
     */

    public void showSortDialog() {
        // The dialog is built once and then reused; a saved index of -1 means none, so the dialog
        // preselects item 0.
        if (sortDialog == null) {
            int savedSortChoice = ((MainActivity) getActivity()).tracksSortSavedValue;
            int selectedItem = 0;
            if (savedSortChoice != -1) {
                selectedItem = ((MainActivity) getActivity()).tracksSortSavedValue;
            }

            sortDialog = new SingleChoiceDialog(
                    new ArrayAdapter<>(getContext(), R.layout.radio_dialog,
                            getResources().getStringArray(R.array.sort_arrays_track)),
                    sortByString, new TrackListDialogCallback(this), selectedItem);
        }
        sortDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for request code 1 answered with RESULT_OK while a track is selected. The
        // track row is deleted, sensorHub.writeAll is called for each run the log database lists
        // under that track id, and the list is rebuilt with the stored sort.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (selectedTrackId >= 0) {
                    SensorHub sensorHub = new SensorHub(getActivity());
                    trackDatabase.deleteTrack(selectedTrackId);
                    Cursor runCursor = sensorHub.getLogDatabase().queryRunsByTrackIdNoImage(selectedTrackId);
                    runCursor.moveToFirst();
                    // The loop runs getCount times, so an empty cursor does no work even though
                    // moveToFirst returned false.
                    for (int i = 0; i < runCursor.getCount(); i++) {
                        sensorHub.writeAll(RunHolder.fromCursor(runCursor).getRunId());
                        runCursor.moveToNext();
                    }
                    runCursor.close();
                    sensorHub.shutdown();
                    trackAdapter = new TrackListAdapter(getActivity(), trackDatabase.queryTracksOrdered(
                            MainActivity.defaultTrackSortColumn, MainActivity.defaultTrackSortOrder),
                            itemListener, selectionListener, trackDatabase);
                    recyclerView.setAdapter(trackAdapter);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same key that onSaveInstanceState writes; on a first creation the key is absent
        // and passedIds stays null.
        long[] passedIds = (savedInstanceState != null) ? savedInstanceState.getLongArray("arg_delete_list")
                : null;

        activity = getActivity();
        context = activity;
        trackDatabase = new TrackMetadataDbAdapter(context);
        // Opened here and closed in onDestroy; every adapter built in between shares this open
        // connection.
        trackDatabase.open();

        setHasOptionsMenu(true);

        itemListener = new TrackListItemListener(this, this);

        selectionListener = new TrackDeletionProgressListener(this);

        // This first adapter always sorts by date ascending; onStart later replaces it using the
        // saved sort.
        trackAdapter = new TrackListAdapter(activity, trackDatabase
                .queryTracksOrdered("datetimestamp", sortAscending),
                itemListener, selectionListener, trackDatabase);

        if (passedIds != null) {
            trackAdapter.setSelectedIds(Arrays.asList(ArrayUtils.toObject(passedIds)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            long[] passedIds = savedInstanceState.getLongArray("arg_delete_list");
            if (passedIds != null) {
                trackAdapter.setSelectedIds(Arrays.asList(ArrayUtils.toObject(passedIds)));
            }
        }

        View view = inflater.inflate(R.layout.fragment_track_list, container, false);
        recyclerView = view.findViewById(R.id.tracks_recycler_view);
        recyclerView.setHasFixedSize(false);

        // A one-span grid is a LinearLayoutManager subclass, which keeps the cast in
        // saveScrollPosition valid; onStart swaps in a plain LinearLayoutManager.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(trackAdapter);
        // Static hook that holds a callback bound to this fragment instance until something
        // replaces it.
        TrackListAdapter.trackListRefresher = new TrackListDataCallback(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the open in onCreate; trackDatabase is null afterwards, so later calls must
        // not reach it.
        trackDatabase.close();
        trackDatabase = null;

        if (trackAdapter != null) {
            trackAdapter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before recyclerView is nulled, since it reads the layout manager from it.
        saveScrollPosition();
        if (recyclerView != null) {
            recyclerView = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The selection is kept both in the bundle, as a primitive long[], and in fields for
            // onStart to reapply.
            pendingDeleteIds = trackAdapter.getSelectedIds();
            hasPendingSelection = trackAdapter.isSelectionMode();
            outState.putLongArray("arg_delete_list", ArrayUtils.toPrimitive(
                    pendingDeleteIds.toArray(new Long[pendingDeleteIds.size()])));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainActivity mainActivity = (MainActivity)getActivity();
        int returnIndex = mainActivity.tracksReturnIndex;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // -1 means no saved position; it is reset after scrolling so the position is restored only
        // once.
        if (returnIndex != -1) {
            layoutManager.scrollToPositionWithOffset(mainActivity.tracksReturnIndex, mainActivity.tracksTopOffset);
            mainActivity.tracksReturnIndex = -1;
        }

        if (mainActivity.tracksSortSavedValue == -1) {
            applySortOrder(0);
        } else {
            applySortOrder(mainActivity.tracksSortSavedValue);
        }

        // Applied after applySortOrder, which has just replaced the adapter, so the selection
        // lands on the adapter in use.
        if (pendingDeleteIds != null && hasPendingSelection) {
            trackAdapter.setSelectedIds(pendingDeleteIds);
            pendingDeleteIds = null;
            hasPendingSelection = false;
        }
    }
}
