/*
 * Shows the saved details of one recorded run: a list of detail cards backed by an adapter, and a
 * map that draws the run's path in white and, when the run belongs to a track, the track's path in
 * blue, with all gestures disabled. The run id and a back destination arrive through the argument
 * bundle from newInstance. onCreateView opens the run database helper and loads the run record,
 * and both stay open until onDestroyView. Each onStart builds a fresh detail adapter, and onStop
 * detaches it and clears the map. onMapReady starts background path tasks, and the run-path task
 * fits the camera when it finishes. Renaming the run is a mode held in inEdit: it picks the menu,
 * survives recreation through the saved bundle, and shows a discard dialog on up-navigation when
 * the name has changed.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupMenu;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.runlist.adapter.RunDetailAdapter;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class RunDetailFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Request code checked in onActivityResult; a result with this code and RESULT_OK writes the
     * sensor data and navigates away.
     */
    private final int runRequestCode = 1;

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    protected static final String RUN_ID = "run_id";
    protected static final String BACK_ID = "back_id";
    /**
     * Key for the map view's own nested state bundle inside the fragment's saved state.
     */
    private static final String MAP_LAYER = "map_bundle";
    private static final String EXPANDED_DRIVER = "expanded_driver";
    private static final String EXPANDED_VEHICLE = "expanded_vehicle";

    /**
     * Values for state: onCreateView drops from STATE_HAS_DATA to STATE_EMPTY when the run has no
     * location rows or a zero maximum speed.
     */
    public static final Integer STATE_EMPTY = 0;
    public static final Integer STATE_HAS_DATA = 1;
    private static final String IN_EDIT = "in_edit";

    RecyclerView mRecyclerView;
    private Button vehiclePageButton;
    private Button driverPageButton;

    private MapView mapView;
    private GoogleMap map;
    private Polyline runPolyline;
    private Polyline trackPolyline;
    private GeneralAppbar appbar;

    /**
     * True when the run record's favorite value equals 1; set in onCreateView.
     */
    private boolean isLocked = false;
    /**
     * Restored from saved state in onCreate, refreshed from the adapter in onPause, and passed to
     * the adapter's setup in onStart.
     */
    private boolean expandedDriver = false;
    private boolean expandedVehicle = false;
    private Unbinder unbinder;
    private View mView;
    private int state = STATE_HAS_DATA;

    private RunDbAdapter runDbHelper;
    RunHolder runRecord;
    RunDetailAdapter detailAdapter;
    long runId;
    int backId;
    long runDate;

    private PopupMenu overflowMenu;

    private final int trackRequestCode = 1;

    private static final String CURRENT_NAME = "current_name";

    /**
     * Rename mode flag: it chooses the edit or normal menu, decides what up-navigation does, and
     * is saved under IN_EDIT so the mode survives recreation.
     */
    boolean inEdit = false;
    /**
     * Set in onCreateOptionsMenu when the run's vehicle is marked as an imported run or has id 0;
     * it selects the imported variant of the edit popup.
     */
    private boolean imported = false;
    /**
     * Title text being edited; it is saved with the instance state and written back into the title
     * field on resume.
     */
    private String currentName;
    AlertDialog.Builder discardDialog;
    MainActivity mainActivity;
    /**
     * Title text captured on resume before the saved edit is put back; up-navigation compares the
     * field against it to decide whether to warn.
     */
    String originalName;


    public RunDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The ids go into the argument bundle rather than fields, so the framework restores them when
     * it recreates the fragment; onCreate reads them back.
     */
    public static RunDetailFragment newInstance(long runId, int backId) {
        RunDetailFragment fragment = new RunDetailFragment();
        Bundle args = new Bundle();
        args.putLong(RUN_ID, runId);
        args.putInt(BACK_ID, backId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing when the fragment has no view; otherwise it hides the soft keyboard for that
     * view's window.
     */
    void hideKeyboard() {
        if (getView() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getView().getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }


    /**
     * We're in edit mode on the run name, so we need to have an onKeyListener
     * that will catch the back button for our fragment
     */
    final void attachKeyListener() {
        // Focus is taken first so the root view, not the title field, receives the back key
        // events.
        mView.requestFocus();
        mView.setOnKeyListener(new DetailBackPressListener(this));
    }

    /**
     * onKeyListener for the EditText we're editing.
     */
    final View.OnKeyListener createKeyListener() {
        return new RunDetailBackKeyListener(this);
    }

    /**
     * Fit the camera to the polyline for the current run
     */
    private void fitCameraToRoute() {

        // All map interaction must occur once the map has been ready.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Requires a non-empty runPolyline and a non-null map, because LatLngBounds.Builder.build
        // throws when no point was included; RunPathTask calls this only after checking the point
        // count.
        for (LatLng point : runPolyline.getPoints()) {
            builder.include(point);
        }

        LatLng northeast = builder.build().northeast;
        LatLng southwest = builder.build().southwest;
        double swLat = southwest.latitude;
        double neLat = northeast.latitude;
        double swLon = southwest.longitude;
        double neLon = northeast.longitude;
        double latDelta = neLat - swLat;
        double lonDelta = neLon - swLon;

        // Keep a minimum span of 0.0008 degrees
        if (latDelta < 0.0008) {
            double delta = (0.0008 - latDelta) / 2;
            neLat += delta;
            swLat -= delta;
        } else if (lonDelta < 0.0008) {
            double delta = (0.0008 - lonDelta) / 2;
            neLon += delta;
            swLon -= delta;
        }

        southwest = new LatLng(swLat, swLon);
        northeast = new LatLng(neLat, neLon);
        // Adding the widened corners to the same builder grows the bounds, and the route points
        // already included keep them at least as large as the route.
        builder.include(southwest);
        builder.include(northeast);

        float padding = 50;
        // Padding is applied in pixels around the bounds before the camera moves.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), (int) padding);
        map.moveCamera(cu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == runRequestCode && resultCode == Activity.RESULT_OK) {
            // A negative runId means there is no run to write sensor data for, so the result is
            // ignored.
            if (runId < 0) return;

            // The hub lives only for this call: it is created, writes all data for the run id, and
            // is shut down before navigating to destination 0.
            SensorHub sensorHub = new SensorHub(getActivity());
            sensorHub.writeAll(runId);
            sensorHub.shutdown();

            FragmentNavigator.navigateTo(
                    0,
                    false,
                    (MainActivity)getActivity()
            );
        }
    }

    /**
     * Creates fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, runId and backId stay 0.
        if (getArguments() != null) {
            runId = getArguments().getLong(RUN_ID);
            backId = getArguments().getInt(BACK_ID);
        }

        // Saved values exist only on recreation; IN_EDIT and CURRENT_NAME are written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            expandedDriver = savedInstanceState.getBoolean(EXPANDED_DRIVER, expandedDriver);
            expandedVehicle = savedInstanceState.getBoolean(EXPANDED_VEHICLE, expandedVehicle);
            inEdit = savedInstanceState.getBoolean(IN_EDIT);
            currentName = savedInstanceState.getString(CURRENT_NAME);
        }

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Inflate the options menu
     * @param menu - menu consisting of menu items
     * @param inflater - inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // invalidateOptionsMenu rebuilds the menu whenever inEdit changes, so the menu is cleared
        // first to drop the other mode's items.
        menu.clear();

        if (!inEdit) {
            inflater.inflate(R.menu.run_and_track_detail_menu, menu);

            // Looks up the run's vehicle to decide whether the run counts as imported; the run
            // cursor and helper are closed afterwards.
            RunDbAdapter dbHelper = new RunDbAdapter(getActivity());
            dbHelper.open();
            Cursor cursor = dbHelper.queryRunById(runId);
            long vehicleId = RunHolder.fromCursor(cursor).getVehicleId();

            VehicleDataDao vehicleAdapter = new VehicleDataDao(getActivity());
            vehicleAdapter.open();
            Cursor vehicleCursor = vehicleAdapter.findVehicle(vehicleId);
            VehicleData vehicle = VehicleData.fromCursor(vehicleCursor);
            if (vehicle.getImportedRun() == 1 || vehicle.getId() == 0) {
                imported = true;
            }

            dbHelper.close();
            cursor.close();
        } else {
            inflater.inflate(R.menu.track_detail_edit_menu, menu);
        }
    }

    /**
     * Inflate UI fragment
     * @param inflater - inflater
     * @param container - container
     * @param savedInstanceState - instance
     * @return fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MainActivity mainActivity = (MainActivity) getActivity();

        // Forces portrait whenever the current rotation is not portrait; onStart repeats the check
        // against the requested orientation.
        int orientation = MainActivity.getOrientationForRotation(getActivity());
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View v = inflater.inflate(R.layout.fragment_run_detail, container, false);
        unbinder = ButterKnife.bind(this, v);

        // This helper stays open for the view's lifetime and is closed in onDestroyView.
        runDbHelper = new RunDbAdapter(getActivity());
        runDbHelper.open();
        runRecord = RunHolder.fromCursor(runDbHelper.queryRunByIdNoImage(runId));
        // A second query supplies the run date from column index 1; up-navigation outside rename
        // mode passes it along.
        runDate = runDbHelper.queryRunByIdNoImage(runId).getLong(1);
        isLocked = runRecord.getFavorite() == 1;

        // Init discard dialog
        discardDialog = new AlertDialog.Builder(this.mainActivity)
                .setMessage(getString(R.string.discard_changes_without_saving))
                .setPositiveButton(getString(R.string.continue_text), new DetailDiscardConfirmListener(this))
                .setNegativeButton(getString(R.string.cancel_button_text), new DetailNoOpDialogListener(this));

        LocationDataStore locationData = new LocationDataStore(getActivity());
        locationData.open();
        Cursor xyData = locationData.queryFirst(runId);

        SpeedDataDbAdapter speedData = new SpeedDataDbAdapter(getActivity());
        speedData.open();
        Cursor speedMax = speedData.queryMaxSpeedByRunId(runId);
        // state becomes STATE_EMPTY when the first-location query returns no rows or the maximum
        // speed reads 0; otherwise it keeps STATE_HAS_DATA.
        if (xyData.getCount() < 1 || speedMax.getInt(0) == 0) {
            state = STATE_EMPTY;
        }
        // Both cursors and both stores are released here, since they were needed only for that
        // check.
        xyData.close();
        locationData.close();
        speedData.close();
        speedMax.close();

        appbar = (GeneralAppbar) v.findViewById(R.id.run_detail_toolbar);
        // Each view lookup is null-checked, so a layout without the toolbar or either button still
        // inflates.
        if(appbar!=null) {
            appbar.setToolbarTitle(getString(R.string.title_review_run));
        }

        vehiclePageButton = (Button) v.findViewById(R.id.run_vehicle_page_button);
        if (vehiclePageButton != null) {
            vehiclePageButton.setOnClickListener(new DetailOptionClickListener(this));
        }

        driverPageButton = (Button) v.findViewById(R.id.run_driver_page_button);
        if (driverPageButton != null) {
            driverPageButton.setOnClickListener(new DetailAltButtonListener(this));
        }
        
        // The root must be focusable in touch mode and focused to receive key events, which
        // DetailBackKeyListener then handles.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new DetailBackKeyListener(this));

        ((MainActivity) getActivity()).setDrawerOpen(true);

        // Kept so attachKeyListener can restore focus and the root key listener after rename mode
        // ends.
        mView = v;
        
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cleanup in view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the map view, polylines, run record, database helper and adapter, then the
        // ButterKnife bindings, which null mRecyclerView.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        trackPolyline = null;
        runPolyline = null;

        if (runRecord != null) {
            try {
                // Close failures are ignored so the remaining cleanup still runs.
                runRecord.close();
            } catch (IOException e) {
                // nop
            }
            runRecord = null;
        }

        if (runDbHelper != null) {
            runDbHelper.close();
            runDbHelper = null;
        }

        if(detailAdapter != null) {
            try {
                detailAdapter.close();
                detailAdapter = null;
            } catch (IOException e) {
                // nop
            }
        }

        // unbind throws if called twice; onCreateView assigns a new unbinder each time, so this
        // runs once per view.
        unbinder.unbind();
        unbinder = null;

        overflowMenu = null;
    }

    /**
     * Called when the system detects that this Activity's UI components are low on
     * memory and
     * requests that it clear caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Called to indicate GoogleMap is ready for querying.
     *
     * @param map map object
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // A map delivered after the fragment has left the resumed state is ignored.
        if (!isResumed()) return;

        this.map = map;
        if (this.map == null) return;

        MapStyler.applyStyle(mainActivity, this.map);

        // Remove all controls and gestures
        UiSettings uiSettings = this.map.getUiSettings();
        // Every control and gesture is turned off so the map is a static preview;
        // setAllGesturesEnabled also covers gestures not listed above.
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setAllGesturesEnabled(false);

        // The run's own path is always drawn. When the run belongs to a track (id above 0), the
        // track outline and its start and finish markers are added; otherwise the markers come
        // from the run's location data.
        new RunPathTask().execute(runId);

        if (runRecord.getTrackId() > 0) {
            new TrackPathTask().execute(runRecord.getTrackId());
            RouteMarkers.addStartAndFinishMarkers(getContext(), this.map, runRecord.getTrackId());
        } else {
            // A short-lived store is opened only for the marker lookup and closed right after.
            LocationDataStore locationData = new LocationDataStore(getActivity());
            locationData.open();
            RouteMarkers.addStartAndFinishMarkersForRun(getContext(), this.map, locationData, runId);
            locationData.close();
        }
    }

    /**
     * Handles when an item in the options menu is clicked.
     *
     * @param item menu item
     * @return true if overridden
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            //When back is pressed, the edit is in progress and has changed the name, notify the user
            case android.R.id.home:
                if (inEdit) {
                    // If the name is unchanged, rename mode ends quietly: the keyboard is hidden
                    // and the root back-key listener is put back. If it changed, the discard
                    // dialog asks first.
                    if (StringUtils.equals(originalName, detailAdapter.getTitleWrapper().getEditText().getText().toString())) {
                        inEdit = false;
                        mainActivity.invalidateOptionsMenu();
                        detailAdapter.setEditable(false, true);
                        hideKeyboard();
                        attachKeyListener();
                    } else {
                        discardDialog.show();
                    }
                } else {
                    // Outside rename mode, up returns to the destination given by backId, together
                    // with the run date.
                    FragmentNavigator.navigateTo(backId,
                            false, mainActivity,
                            runDate);
                }
                return true;
            case R.id.confirm_edit:
                // inEdit is cleared before invalidateOptionsMenu so the rebuilt menu is the normal
                // one.
                inEdit = false;
                mainActivity.invalidateOptionsMenu();
                detailAdapter.setEditable(false, false);
                getView().requestFocus();
                hideKeyboard();
                return true;
            case R.id.edit:
                // Both popups anchor to the app bar at the top right; the edit popup has a
                // separate variant for imported runs.
                overflowMenu = new PopupMenu(getActivity(), appbar, Gravity.TOP | Gravity.RIGHT);
                overflowMenu.setOnMenuItemClickListener(new RunDetailEditMenuListener(this));
                if (imported) {
                    overflowMenu.inflate(R.menu.run_detail_edit_options_imported_card);
                } else {
                    overflowMenu.inflate(R.menu.run_detail_edit_options_card);
                }
                overflowMenu.show();
                return true;
            case R.id.share:
                overflowMenu = new PopupMenu(getActivity(), appbar, Gravity.TOP | Gravity.RIGHT);
                overflowMenu.setOnMenuItemClickListener(new RunDetailMenuListener(this));
                overflowMenu.inflate(R.menu.run_detail_toolbar_card);
                overflowMenu.show();
                return true;
            case R.id.delete:
                // Delete opens the app bar's fragment dialog for this fragment.
                GeneralAppbar.showFragmentDialog(
                        (MainActivity) getActivity(),
                        this,
                        true
                );
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        // Captures the adapter's current state so the adapter rebuilt in the next onStart starts
        // the same way; it relies on onStart having created the adapter.
        expandedVehicle = detailAdapter.isInteractive();
        expandedDriver = detailAdapter.isEditable();

    }

    /**
     * Resumes map view, toolbar, updates distance
     */
    @Override
    public void onResume() {
        super.onResume();

        // Run length and lap segments are recomputed on a worker thread so resume does not wait on
        // the database; the length is recomputed only when it is not positive.
        java.util.concurrent.ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            // Skips the work when the fragment has lost its activity or the record was released in
            // onDestroyView.
            if(getActivity() == null) return;

            if (runRecord == null) return;
            RunDbAdapter runDbAdapter = new RunDbAdapter(getActivity());
            runDbAdapter.open();

            if (runRecord.getLengthMeters() <= 0f) {
                runDbAdapter.updateRunLength(runId);
            }
            runDbAdapter.computeLapSegments(runId);
            runDbAdapter.close();
        });

        // Set toolbar title with back button
        if (appbar != null) {
            ((MainActivity) getActivity()).setSupportActionBar(appbar.getToolbar());
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
            ((MainActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((MainActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_back, null));
        }

        //If we're in edit, we need to set the menu options, change the editexts to be editable, and set their content
        //to what we saved when we last left the activity
        if (inEdit) {
            // The adapter from onStart exists here. originalName is read before setText so it
            // holds the stored title; then the unsaved text in currentName is put back, and the
            // title field gets the back-key listener.
            mainActivity.invalidateOptionsMenu();
            detailAdapter.setEditable(true, false);
            originalName = detailAdapter.getTitleWrapper().getEditText().getText().toString();
            detailAdapter.getTitleWrapper().getEditText().setText(currentName);
            detailAdapter.getTitleWrapper().getEditText().setOnKeyListener(createKeyListener());
        }
    }

    /**
     * Saves state (map)
     * @param bundle - state to be saved
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putBoolean(EXPANDED_DRIVER, expandedDriver);
            bundle.putBoolean(EXPANDED_VEHICLE, expandedVehicle);

            // The map view writes its state into a nested bundle stored under MAP_LAYER.
            if (mapView != null) {
                Bundle mapBundle = new Bundle();
                mapView.onSaveInstanceState(mapBundle);
                bundle.putBundle(MAP_LAYER, mapBundle);
            }
        }

        //If we're in edit mode, rotation being changed, etc...save the state
        bundle.putBoolean(IN_EDIT, inEdit);
        // Without an adapter, the name restored in onCreate is saved again unchanged.
        if(detailAdapter != null) {
            currentName = detailAdapter.getTitleWrapper().getEditText().getText().toString();
        }
        bundle.putString(CURRENT_NAME, currentName);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is requested only when a map view exists and the configuration is not portrait.
        if (mapView != null && getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Needs to be called from main thread when fragment becomes visible.
            mapView.getMapAsync(this);
        }

        // Hold screen orientation portrait
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A new layout manager and adapter are created on every start because onStop detaches
        // both; setup receives the record and the saved expansion flags.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        detailAdapter = new RunDetailAdapter(runId, backId);
        detailAdapter.setup(runRecord, this, expandedDriver, expandedVehicle);
        mRecyclerView.setAdapter(detailAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the map is cleared and dropped, a path task finishing later sees map as null and
        // draws nothing.
        if (map != null) {
            map.clear();
            map = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
        }
    }

    private class TrackPathTask extends AsyncTask<Long, Integer, PolylineOptions> {

        /**
         * Setup and compute GPS coordinates and build and start the proper retrieval of data
         */
        @Override
        protected PolylineOptions doInBackground(Long... ids) {
            // Returns null if the record was released, and onPostExecute then draws nothing.
            if (runRecord == null) return null;
            // The track outline is built from the track id and drawn blue, while the run path is
            // drawn white.
            PolylineOptions options = MapPolylineBuilder.buildPointPolyline(getContext(), runRecord.getTrackId());
            options.color(Color.BLUE);
            return options;
        }

        /**
         * Recover GPS coordinates and plot a vehicle path on map
         *
         * @param result - polyline options
         */
        @Override
        protected void onPostExecute(PolylineOptions result) {
            if (result != null && map != null) {
                // still need to call onResume after this
                trackPolyline = map.addPolyline(result);
            }
        }

    };

    /**
     * Task run in background to draw the route data onto the map
     */
    private class RunPathTask extends AsyncTask<Long, Integer, PolylineOptions> {

        /**
         * Setup and compute GPS coordinates and build and start the proper retrieval of data
         */
        @Override
        protected PolylineOptions doInBackground(Long... ids) {
            // Returns null when the fragment is detached, which leaves the map without a run path.
            FragmentActivity activity = getActivity();
            if (activity == null) return null;

            PolylineOptions options = MapPolylineBuilder.buildTrackPolyline(activity, runId);
            options.color(Color.WHITE);
            return options;
        }

        /**
         * Recover GPS coordinates and plot a vehicle path on map
         * @param result - polyline options
         */
        @Override
        protected void onPostExecute(PolylineOptions result) {
            // After onStop the map is null, so the result is dropped.
            if (map == null) return;

            if (result != null) {
                // still need to call onResume after this
                runPolyline = map.addPolyline(result);
            }

            // Camera is centered here if the line has a point to center on
            if (runPolyline != null && runPolyline.getPoints().size() > 0) {
                fitCameraToRoute();
            } else {
                // Need to default to something other than 0,0
                LatLng latLng = new LatLng(42.293816, -83.231701);
                // Fallback camera at a fixed coordinate and zoom 17, used when there is no path to
                // fit.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }

            // The map view and the adapter's map are resumed only after the path and camera are
            // set.
            if (mapView != null) {
                mapView.onResume();
            }
            if (detailAdapter != null) {
                detailAdapter.resumeMap();
            }
        }
    };

}
