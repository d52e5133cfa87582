/*
 * Shows the saved runs as a scrolling list and keeps its sort order, scroll position and
 * multi-selection across view rebuilds and process restarts. onCreate opens the run and location
 * stores and builds a first adapter, and onCreateView attaches it to a one-column grid. onStart
 * then swaps in a linear layout manager, restores the scroll position and rebuilds the adapter
 * through applySort. The sort choice, scroll index and offset, and the current sort column and
 * order live in fields of MainActivity, so any later instance of this fragment reads them back.
 * The selected run ids travel through the saved-instance Bundle under "arg_delete_list".
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;
import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class RunListFragment extends Fragment {

    //<editor-fold desc="Public Interfaces">
    public interface MainFragmentListener {
    }
    //</editor-fold>
    //<editor-fold desc="Private Class Field Variables">
    private final String  ascOrder = "ASC";
    /**
     * The four strings below are handed to queryRunsNoImage as the order argument, so the title
     * sorts pass a whole collation clause, not just a direction.
     */
    private final String  descOrder = "DESC";
    private final String  nocaseDescCollation = "COLLATE NOCASE DESC";
    private final String  nocaseAscCollation = "COLLATE NOCASE ASC";
    /**
     * Current sort column and order, set only by applySort; these starting values last until the
     * first applySort call in onStart.
     */
    private String  sortColumn = "datetimestamp";
    private String  sortOrder = ascOrder;
    private LocationDataStore sessionDatabase;
    private List<Long> deleteList;
    /**
     * Set in onSaveInstanceState or onStart to ask onStart to put the selection back once
     * applySort has replaced the adapter.
     */
    private boolean restoreDeleteList = false;
    private MainFragmentListener mainFragment;
    private SingleChoiceDialog sortDialog;
    //</editor-fold>
    //<editor-fold desc="Package Access Field Variables">
    public RunListAdapter runAdapter;
    ProgressDialog progressDialog;
    /**
     * Closed and set to null in onDestroyView; onStart reopens it when it finds null.
     */
    RunDbAdapter    database;
    RunListAdapter.RunActionListener selectionListener;
    EditSessionListener actionListener;
    RecyclerView    runsRecyclerView;
    /**
     * Filled from the sort_by string resource by the binding class, not in this file; it becomes
     * the sort dialog's title.
     */
    String sortByString;
    /**
     * -1 means no run is waiting; onActivityResult acts only on values of 0 or more.
     */
    long    pendingDeleteId = -1;

    /**
     * Maps a sort dialog index to a column and order, records both in MainActivity's static
     * defaults, and rebuilds the adapter. Index 0 is newest first (datetimestamp DESC), 1 is
     * oldest first, 2 is title A to Z ignoring case, 3 is title Z to A. Example: index 2 gives
     * queryRunsNoImage("title", "COLLATE NOCASE ASC"). Any other index falls back to datetimestamp
     * ASC, the same as index 1. The recycler view must already exist, so this may only run while
     * the view is alive.
     */
    final void applySort(int selectedItem) {

        if (selectedItem == 0) {
            //default to last driven
            sortColumn = "datetimestamp";
            sortOrder = descOrder;
        } else if (selectedItem == 1) {
            sortColumn = "datetimestamp";
            sortOrder = ascOrder;
        } else if (selectedItem == 2) {
            sortColumn = "title";
            sortOrder = nocaseAscCollation;
        } else if (selectedItem == 3) {
            sortColumn = "title";
            sortOrder = nocaseDescCollation;
        } else {
            //use default
            sortColumn = "datetimestamp";
            sortOrder = ascOrder;
        }

        // Stored so that onActivityResult can reload with the same order later without knowing the
        // dialog index.
        MainActivity.defaultSortColumn = sortColumn;
        MainActivity.defaultSortOrder = sortOrder;

        // A new adapter is built on each sort, so any selection on the old adapter is lost unless
        // the caller restores it afterwards, as onStart does.
        runAdapter = new RunListAdapter(getActivity(), database.queryRunsNoImage(sortColumn, sortOrder), selectionListener, actionListener, database);


        runsRecyclerView.setAdapter(runAdapter);
    }
    //</editor-fold>
    //<editor-fold desc="Public Static Methods">
    public static RunListFragment newInstance() {
        RunListFragment fragment = new RunListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    //</editor-fold>
    //<editor-fold desc="Public Methods">
    public void openSortDialog(){
        showSortDialog();
    }

    /**
     * Stores the first visible item and its pixel offset in MainActivity so onStart can scroll
     * back to them. The cast works because both GridLayoutManager from onCreateView and the
     * LinearLayoutManager from onStart are LinearLayoutManagers.
     */
    public void saveScrollState() {
        int position;
        int offset;

        //save the scroll state for the listView
        if (runsRecyclerView != null){
            View v;
            LinearLayoutManager layoutManager = (LinearLayoutManager) runsRecyclerView.getLayoutManager();
            position = layoutManager.findFirstVisibleItemPosition();

            v = layoutManager.getChildAt(0);
            // Offset is measured from the inner edge of the padding; an empty list has no child
            // and gives 0.
            offset = (v == null) ? 0 : (v.getTop() - layoutManager.getPaddingTop());

            ((MainActivity) getActivity()).runsReturnIndex = position;
            ((MainActivity) getActivity()).runsTopOffset = offset;
        }
        // Saved only after the dialog has been opened once, because the dialog is created lazily.
        if (sortDialog != null){
            ((MainActivity) getActivity()).runsSortSavedValue = sortDialog.getSelectedIndex();
        }
    }
    public void showSortDialog() {
        // Created once and reused, so the starting index is read only on the first open. After
        // that the dialog keeps its own selection.
        if (sortDialog == null){
            //set this fragments sort default value to 0 or the last saved value
            MainActivity mainActivity = (MainActivity) getActivity();
            // noIndex marks "nothing saved", and in that case the dialog starts at index 0, newest
            // first.
            int saveSortValue = mainActivity.runsSortSavedValue != mainActivity.noIndex ?
                    mainActivity.runsSortSavedValue : 0;

            sortDialog = new SingleChoiceDialog(new ArrayAdapter<>(getContext(),
                    R.layout.radio_dialog, getResources().getStringArray(R.array.sort_arrays_run)), sortByString,
                    new RunListDialogCallback(this), saveSortValue);
        }
        sortDialog.show();
    }
    //</editor-fold>
    //<editor-fold desc="Override Methods">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with RESULT_OK and a pending run id 0 or above hands that id to SensorHub and
        // then reloads the list with the order applySort last recorded. Any other result leaves
        // the list unchanged.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK) {
                if (pendingDeleteId >= 0) {

                    SensorHub storage = new SensorHub(getActivity());
                    storage.writeAll(pendingDeleteId);
                    // The hub is built for this one call and shut down right after it.
                    storage.shutdown();

                    runAdapter = new RunListAdapter(getActivity(), database.queryRunsNoImage(((MainActivity) getActivity()).defaultSortColumn, ((MainActivity) getActivity()).defaultSortOrder), selectionListener, actionListener, database);
                    runsRecyclerView.setAdapter(runAdapter);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long[] updatedDeleteList = null;
        if (savedInstanceState != null) {
            // A selection saved before a restart comes back here as primitive longs.
            updatedDeleteList = savedInstanceState.getLongArray("arg_delete_list");
        }
        this.database = new RunDbAdapter(getActivity());
        database.open();
        this.sessionDatabase = new LocationDataStore(getActivity());
        sessionDatabase.open();

        setHasOptionsMenu(true);
        selectionListener = new RunItemActionCallback(this, this);
        actionListener = new RunListProgressCallback(this);
        // First adapter, newest first; onStart replaces it through applySort before the list is
        // shown.
        runAdapter = new RunListAdapter(getActivity(), database.queryRunsNoImage("datetimestamp", "DESC"), selectionListener, actionListener, database);
        if(updatedDeleteList != null){
            // ArrayUtils.toObject boxes the long[] so it can be wrapped as a List<Long>.
            runAdapter.enterSelectionMode(Arrays.asList(ArrayUtils.toObject(updatedDeleteList)));
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        long[] updatedDeleteList = null;
        if (savedInstanceState != null) {
            updatedDeleteList = savedInstanceState.getLongArray("arg_delete_list");
            if(updatedDeleteList != null){
                // Applies the saved selection again onto the adapter from onCreate; onStart then
                // carries it to the adapter applySort builds.
                runAdapter.enterSelectionMode(Arrays.asList(ArrayUtils.toObject(updatedDeleteList)));
            }
        }
        View v = inflater.inflate(R.layout.fragment_run_list, container, false);

        runsRecyclerView = (RecyclerView) v.findViewById(R.id.runs_recycler_view);
        runsRecyclerView.setHasFixedSize(false);
        // One-column grid; onStart replaces it with a LinearLayoutManager on each start.
        runsRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        // Cast to the listener interface; the result is null if no fragment has the tag
        // "MainFragment".
        mainFragment = (MainFragmentListener) getFragmentManager().findFragmentByTag("MainFragment");

        runsRecyclerView.setAdapter(runAdapter);

        // Static hooks, so the last RunListFragment to create its view receives the callbacks. The
        // run adapter and the track adapter share the same callback object.
        RunListAdapter.afterDeleteListener = new RunListDataCallback(this);
        TrackListAdapter.trackStoreRefresher = RunListAdapter.afterDeleteListener;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before runsRecyclerView is set to null below, since it reads the layout manager
        // to save the scroll position.
        saveScrollState();
        if (database != null) {
           database.close();
        }
        if (sessionDatabase != null) {
           sessionDatabase.close();
        }
        database = null;
        sessionDatabase = null;
        runsRecyclerView = null;
        sessionDatabase = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Also kept in fields so that onStart can restore the selection if this same instance
            // starts again without being recreated.
            deleteList = runAdapter.getSelectedRunIds();
            restoreDeleteList = runAdapter.isSelectionMode();
            // An empty selection is saved as an empty array, and restoring it calls
            // enterSelectionMode with an empty list.
            savedInstanceState.putLongArray("arg_delete_list", ArrayUtils.toPrimitive(deleteList.toArray(new Long[deleteList.size()])));
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onDestroyView closes and clears both stores, so a fragment whose view is rebuilt reopens
        // them here.
        if (database == null) {
            database = new RunDbAdapter(getActivity());
            database.open();
        }
        if (sessionDatabase == null) {
            sessionDatabase = new LocationDataStore(getActivity());
            sessionDatabase.open();
        }

        int position;
        int offset;

        MainActivity mainActivity = (MainActivity) getActivity();
        //scroll list to previous index/location

        position = mainActivity.runsReturnIndex;
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // Replaces the layout manager each time, which drops any scroll state the old manager
        // held; the saved index and offset bring it back.
        runsRecyclerView.setLayoutManager(manager);
        if (position != mainActivity.noIndex) {

            offset = mainActivity.runsTopOffset;
            int appBarHeight = mainActivity.collapsingToolbarOffset;

            ((RunsMainFragment) getParentFragment()).scrollAppBar(appBarHeight);
            manager.scrollToPositionWithOffset(position, offset);

            // Reset to noIndex so the saved position is applied once and a later start keeps the
            // default position.
            mainActivity.runsReturnIndex = mainActivity.noIndex;
        }

        // A selection restored onto the current adapter is carried over to the one applySort builds.
        if (deleteList == null && runAdapter != null && runAdapter.isSelectionMode()) {
            deleteList = new ArrayList<>(runAdapter.getSelectedRunIds());
            restoreDeleteList = true;
        }

        // With no saved dialog choice the list opens newest first (index 0).
        if (mainActivity.runsSortSavedValue == mainActivity.noIndex){
           applySort(0);
        } else {
            applySort(mainActivity.runsSortSavedValue);
        }

        if (deleteList != null && restoreDeleteList) {
            // Runs after applySort because applySort replaces runAdapter; both fields are cleared
            // so the selection is restored only once.
            runAdapter.enterSelectionMode(deleteList);
            deleteList = null;
            restoreDeleteList = false;
        }


    }

    //</editor-fold>
}
