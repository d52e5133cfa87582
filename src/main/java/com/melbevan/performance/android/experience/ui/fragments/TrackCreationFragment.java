package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.StaleDataException;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackCoordinateData;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.CursorList;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.util.FinishLine;
import com.melbevan.performance.android.experience.util.TrackGeometry;
import com.melbevan.performance.android.experience.ui.dialogs.UnsavedChangesDialogFragment;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.EditAppbar;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrackCreationFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {

    private static final String LOG_TAG = "TrackCreationFragment";

    private static final String ARG_RUN_ID = "arg_run_id";
    private static final String ARG_CIRCUIT_MODE = "arg_circuit_mode";

    private static final String ARG_BACK_ID = "arg_back_id";
    private int backId;

    // Bundle keys (pretty arbitrary keys, not that important as long as they don't collide with each
    // other or anything else.
    private static final String KEY_MAP_BUNDLE = "map_bundle";
    private static final String KEY_START_LINE = "start_line";
    private static final String KEY_START_SLIDER_PROGRESS = "start_slider_progress";
    private static final String KEY_FINISH_LINE = "finish_line";
    private static final String KEY_FINISH_SLIDER_PROGRESS = "finish_slider_progress";
    private static final String KEY_MAP_ZOOM_LEVEL = "map_zoom_level";
    private static final String KEY_TAKE_NEXT_TOUCH = "take_next_touch";
    private static final String KEY_TAKE_NEXT_TOUCH_FIELD_ID = "take_next_touch_field_id";
    private static final String KEY_LAP_SPINNER_SELECTED_INDEX = "lap_spinner_selected_index";
    private static final String KEY_MAP_CENTER_LATITUDE = "map_center_latitude";
    private static final String KEY_MAP_CENTER_LONGITUDE = "map_center_longitude";

    GoogleMap googleMap;
    private GeneratedTrackView trackView;

    /**
     * Maximum progress of the start/finish line width seek bars.
     */
    private static Integer maxSeekProgress=85;

    private Switch circuitSwitch;
    private Button startButton;
    private Button finishButton;
    private SeekBar startSeekBar;
    SeekBar finishSeekBar;
    private Spinner lapSpinner;
    private TextView startWidthText, finishWidthText;
    private Marker startMarker, finishMarker;
    private GroundOverlay startOverlay, finishOverlay;
    private MapView mapView;
    private RunHolder runInfo;

    private LoadRunTask loadTask;

    /**
     * The length of the track.  This is only valid when lengthValid is true.
     */
    static double trackLength =0;

    /**
     * If false then trackLength is NOT up to date, and it should not be trusted or referenced.
     */
    boolean lengthValid =true;

    /**
     * Map center restored from the saved state, applied once the map is ready.
     */
    private LatLng pendingCenter;
    private float zoomLevel;

    private boolean takeNextTouch;
    private int touchFieldId;

    /**
     * Global map objects
     */
    private Polyline trackPolyline;
    Polyline lapPolyline;

    /**
     * Set in onCreate so the first onResume does not restore the lap selection.
     */
    private boolean justCreated=false;

    private Integer pendingLapIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(getArguments()!=null) {
            Bundle args = getArguments();
            runId = args.getLong(ARG_RUN_ID);
            circuitMode = args.getBoolean(ARG_CIRCUIT_MODE);
            // backId defaults to -1 when absent. Only 0 closes the drawer after saving or leaving.
            backId = args.getInt(ARG_BACK_ID, -1);
        }

        if(savedInstanceState!=null) {
            // Saved state uses the same keys as the arguments and takes precedence over them.
            runId = savedInstanceState.getLong(ARG_RUN_ID);
            circuitMode = savedInstanceState.getBoolean(ARG_CIRCUIT_MODE);
            backId = savedInstanceState.getInt(ARG_BACK_ID, -1);
        }

        // setup default zoom
        zoomLevel = 17.0f;

        // setup where we "know" we just created so we don't incorrectly refresh
        justCreated=true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.track_create_workflow, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (MainActivity) getActivity();
        distanceFormatter = new DistanceUnits(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_track_creation, container, false);

        // force rotation to portrait
        MainActivity activity = ((MainActivity) getActivity());
        if(MainActivity.getOrientationForRotation(getActivity()) != 1)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).setDrawerOpen(true);

        circuitSwitch = rootView.findViewById(R.id.track_circuit_slider);
        circuitSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            circuitMode = b;

            // in circuit mode the finish line follows the start line, so its controls are disabled
            finishSeekBar.setEnabled(!circuitMode);
            finishButton.setEnabled(!circuitMode);

            if (circuitMode) {
                copyStartToFinish();
            } else {
                // Leaving circuit mode restores the finish line saved by copyStartToFinish.
                finishLine.copyFrom(finishLineBackup);
                refreshLines();
            }

            lapTask = new LapCalculationTask();
            lapTask.execute(runId);
        });

        startButton = rootView.findViewById(R.id.btn_set_start);
        startButton.setOnClickListener(this);
        finishButton = rootView.findViewById(R.id.btn_set_finish);
        finishButton.setOnClickListener(this);

        startSeekBar = rootView.findViewById(R.id.sb_start_line_width);
        startWidthText = rootView.findViewById(R.id.start_line_width_text);
        startSeekBar.setOnSeekBarChangeListener(createLineWidthListener(startLine, startWidthText));

        finishSeekBar = rootView.findViewById(R.id.sb_finish_line_width);
        finishWidthText = rootView.findViewById(R.id.finish_line_width_text);
        finishSeekBar.setOnSeekBarChangeListener(createLineWidthListener(finishLine, finishWidthText));

        startSeekBar.setMax(maxSeekProgress);
        finishSeekBar.setMax(maxSeekProgress);

        mapView = rootView.findViewById(R.id.mv_google_map);
        lapSpinner = rootView.findViewById(R.id.sp_lap_select_spinner);

        trackView = rootView.findViewById(R.id.track_path_view);
        trackView.setIsImported(true);

        appBar = rootView.findViewById(R.id.edit_appbar_layout);

        //Tooltip
        ImageButton circuitHelpBut = rootView.findViewById(R.id.ib_is_circuit_help);
        circuitHelpBut.setOnClickListener(new CircuitHelpClickListener(this));

        // add an on key even listener to monitor for the device's back button pressed
        // and thus to show the unsaved changes dialog
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only the key-down of the back key is consumed. Other keys keep their default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showExitDialog();
                    return true;
                }
            }
            return false;
        });

        activity.setDrawerOpen(true);

        // setup the appbar/toolbar
        appBar.setup(getString(R.string.title_create_track), this, new SubmitClickListener(this));

        return rootView;
    }

    // must make sure to call this so we don't keep around bogus line details
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(googleMap!=null){
            googleMap.clear();
            googleMap=null;
        }

        trackPolyline = lapPolyline = null;
        startOverlay = null;
        startMarker = null;
        finishOverlay = null;
        finishMarker = null;

        // Running tasks are cancelled before the views and map objects they touch are cleared.
        // Cancelled tasks get onCancelled instead of onPostExecute.
        if(loadTask !=null)
            loadTask.cancel(true);
        if(lapTask !=null)
            lapTask.cancel(true);

        // The MapView lifecycle must be forwarded. onDestroy is called before the reference is
        // dropped.
        mapView.onDestroy();
        mapView = null;
        activity = null;
        circuitSwitch = null;
        startButton = finishButton = null;
        startSeekBar = finishSeekBar = null;
        lapSpinner = null;
    }

    /**
     * Creates the listener that adjusts the width of the given line from its seek bar.
     */
    private SeekBar.OnSeekBarChangeListener createLineWidthListener(FinishLine line, TextView txtView) {
        // The listener changes the given line as its seek bar moves.
        return new RouteSeekBarListener(this, line);
    }

    public static TrackCreationFragment newInstance(long runId, boolean circuitMode) {
        TrackCreationFragment fragment = new TrackCreationFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        args.putBoolean(ARG_CIRCUIT_MODE, circuitMode);
        fragment.setArguments(args);
        return fragment;
    }

    public static TrackCreationFragment newInstance(long runId, boolean circuitMode, int backId) {
        TrackCreationFragment fragment = new TrackCreationFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        args.putBoolean(ARG_CIRCUIT_MODE, circuitMode);
        args.putInt(ARG_BACK_ID, backId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Methods for enabling the ability to click on a segment of the route and
     * use that location as the start/finish line.
     */
    private void awaitTouch(int fieldId, int textId) {
        touchFieldId = fieldId;
        takeNextTouch =true;
        Toast.makeText(getContext(), textId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Imports the newly created track and stores its generated data with the track metadata.
     */
    private void importTrack(Context context, long[] trackIds, GeneratedTrackView view) {
        TrackCoordinatesDbAdapter trackPointDb = new TrackCoordinatesDbAdapter(getActivity());
        trackPointDb.open();

        if (trackIds.length > 0) {
            Cursor cursor = trackPointDb.queryByTrackId(trackIds[0]);

            // only tracks with enough points get generated data
            if (cursor.getCount() > 3) {
                TrackRecorder recorder = new TrackRecorder(view);
                recorder.loadLaps(context, trackIds[0], true, false);

                if (recorder.getMapBitmap() != null) {
                    TrackMetadataDbAdapter metadataDb = new TrackMetadataDbAdapter(context);
                    metadataDb.open();
                    metadataDb.updateOverviewImage(trackIds[0], recorder.getMapBitmap());
                    metadataDb.close();
                }

                view.setVisibility(View.GONE);
            }

            trackView = null;
            cursor.close();
            trackPointDb.close();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (googleMap == null)
            return;

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        UiSettings uiSettings = this.googleMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        PolylineOptions polylineOptions = MapPolylineBuilder.buildTrackPolyline(getContext(), runId);
        polylineOptions.color(0xFF0000FF);
        boolean firstSetup = trackPolyline == null;
        if (trackPolyline != null) trackPolyline.remove();
        trackPolyline = this.googleMap.addPolyline(polylineOptions);

        if (lapPolyline != null) lapPolyline.remove();
        PolylineOptions lapPolylineOptions = new PolylineOptions().color(0xFFFFFFFF).visible(false).clickable(false);
        lapPolyline = this.googleMap.addPolyline(lapPolylineOptions);

        refreshLines();

        // Attempt to restore map position following rotation
        this.googleMap.setOnCameraChangeListener(new MapZoomChangeListener(this));

        //noinspection ConstantConditions
        if(pendingCenter!=null) {
            // The restored center is applied once and then cleared, so later map callbacks do not
            // jump back to it.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pendingCenter, zoomLevel));
            pendingCenter = null;
        } else if (firstSetup) {
            // On first setup without a restored center, the camera opens on the first point of the run. This
            // requires the polyline to have at least one point.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(trackPolyline.getPoints().get(0), zoomLevel));
        }

        computeTrackLength();

        // clicking on the track updates the lines
        this.googleMap.setOnMapClickListener(latLng -> {
            // Map taps are ignored unless the start or finish button armed the next touch.
            if(!takeNextTouch) return;
            takeNextTouch =false;

            // The pending touch is consumed before the segment is looked up, so a failed lookup
            // still needs a new button press.
            int touchId = touchFieldId;
            touchFieldId = 0;

            FinishLine lineSegment = findSegment(latLng);
            if(lineSegment==null){
                Log.e(LOG_TAG, "lineSegment should never be null!");
                return;
            }

            if(touchId == R.id.btn_set_start) {
                startLine.copyFrom(lineSegment);
                refreshLines();
            } else if (touchId == R.id.btn_set_finish) {
                finishLine.copyFrom(lineSegment);
                refreshLines();
            } else{
                // something awful happened, it should never get to this point
                Log.w(LOG_TAG, "Cannot assign touch point to line with invalid id? " + touchId);
            }

            if(circuitMode)
                copyStartToFinish();

            // A lap calculation still running against the old lines is cancelled before a new one
            // starts. Its results would otherwise overwrite the new ones.
            if (lapTask.getStatus() != AsyncTask.Status.FINISHED)
                lapTask.cancel(true);
            lapTask = new LapCalculationTask();
            lapTask.execute(runId);
        });

        // Setting the switch fires its listener, which also starts a lap calculation. The one
        // started below cancels it if it is still running.
        circuitSwitch.setChecked(circuitMode);

        // The map becomes ready only after LoadRunTask succeeds, so laps are first calculated
        // here, once pointCursor exists.
        if (lapTask != null && lapTask.getStatus() != AsyncTask.Status.FINISHED)
            lapTask.cancel(true);
        lapTask = new LapCalculationTask();
        lapTask.execute(runId);
    }

    @Override
    public void onClick(View view) {
        int txtId;
        switch (view.getId()) {
            case R.id.btn_set_start:
                txtId = R.string.tape_to_take_start;
                break;
            case R.id.btn_set_finish:
                txtId = R.string.tape_to_take_finish;
                break;
            default:
                return;
        }

        awaitTouch(view.getId(), txtId);
    }

    /**
     * This method saves all state necessary after the fragment is destroyed so the screen can be
     * re-created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle mapViewSaveState = new Bundle();
        mapView.onSaveInstanceState(mapViewSaveState);
        outState.putBundle(KEY_MAP_BUNDLE, mapViewSaveState);

        outState.putParcelable(KEY_START_LINE, startLine);
        outState.putInt(KEY_START_SLIDER_PROGRESS, startSeekBar.getProgress());
        outState.putParcelable(KEY_FINISH_LINE, finishLine);
        outState.putInt(KEY_FINISH_SLIDER_PROGRESS, finishSeekBar.getProgress());

        // The run id and circuit mode are saved under the argument keys, which onCreate reads
        // back.
        outState.putLong(ARG_RUN_ID, runId);
        outState.putBoolean(ARG_CIRCUIT_MODE, circuitMode);

        outState.putFloat(KEY_MAP_ZOOM_LEVEL, zoomLevel);
        outState.putBoolean(KEY_TAKE_NEXT_TOUCH, takeNextTouch);
        outState.putInt(KEY_TAKE_NEXT_TOUCH_FIELD_ID, touchFieldId);

        outState.putInt(KEY_LAP_SPINNER_SELECTED_INDEX, lapIndex);

        outState.putInt(ARG_BACK_ID, backId);

        // The center is saved only while a map exists, so a restore without it falls back to the
        // run's first point.
        if(googleMap!=null){
            LatLng centerPos = googleMap.getCameraPosition().target;
            outState.putDouble(KEY_MAP_CENTER_LATITUDE, centerPos.latitude);
            outState.putDouble(KEY_MAP_CENTER_LONGITUDE, centerPos.longitude);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // load the run info on the background thread
        loadTask = new LoadRunTask();
        loadTask.execute(runId);

        // A resume after the first one carries the current lap selection over the lap
        // recalculation that follows the reload.
        if(!justCreated) {
            pendingLapIndex = lapIndex;
        } else {
            // this was just set during onCreate so clear the flag
            justCreated = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Validate tracking variables
        touchFieldId = 0;
        takeNextTouch = false;

        if(savedInstanceState!=null) {
            // restore lines
            startLine.copyFrom((FinishLine)savedInstanceState.getParcelable(KEY_START_LINE));
            finishLine.copyFrom((FinishLine)savedInstanceState.getParcelable(KEY_FINISH_LINE));

            // restore line width seeks
            startSeekBar.setProgress(savedInstanceState.getInt(KEY_START_SLIDER_PROGRESS));
            finishSeekBar.setProgress(savedInstanceState.getInt(KEY_FINISH_SLIDER_PROGRESS));

            // restore map zoom
            zoomLevel = savedInstanceState.getFloat(KEY_MAP_ZOOM_LEVEL);

            // restore touch tracking state
            takeNextTouch = savedInstanceState.getBoolean(KEY_TAKE_NEXT_TOUCH, takeNextTouch);
            touchFieldId = savedInstanceState.getInt(KEY_TAKE_NEXT_TOUCH_FIELD_ID, touchFieldId);

            // track the lap index to restore so we can select it after loading thread completes
            pendingLapIndex = savedInstanceState.getInt(KEY_LAP_SPINNER_SELECTED_INDEX);

            // check for center and restore it together with the map state if we can
            // (otherwise go with the default)
            if(savedInstanceState.getDouble(KEY_MAP_CENTER_LATITUDE)!=0 &&
                    savedInstanceState.getDouble(KEY_MAP_CENTER_LONGITUDE)!=0) {
                pendingCenter = new LatLng(
                        savedInstanceState.getDouble(KEY_MAP_CENTER_LATITUDE),
                        savedInstanceState.getDouble(KEY_MAP_CENTER_LONGITUDE));
                // mapView.onCreate must run before getMapAsync. Returning here keeps the restored
                // seek bar progress instead of the defaults below.
                mapView.onCreate(savedInstanceState.getBundle(KEY_MAP_BUNDLE));
                return;
            }
        }

        // setup default map state and progress values for the line width sliders
        mapView.onCreate(null);
        // Both seek bars start at progress 10 when there is no saved state.
        startSeekBar.setProgress(10);
        finishSeekBar.setProgress(10);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView!= null)
            mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private class SaveTrackTask extends AsyncTask<TrackMetadata, Integer, Long> {
        ProgressDialog progressDialog;

        @Override
        protected Long doInBackground(TrackMetadata... trackHolders) {
            // Without metadata the task reports -1, which onPostExecute shows as a save error.
            if (trackHolders.length < 1) return (long) -1;

            // get an adapter and store this into the database
            return writeTrack(trackHolders[0]);
        }

        @Override
        protected void onCancelled(Long result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            Context context = getContext();
            if(context!=null)
                Toast.makeText(context, R.string.track_creation_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Long trackId) {
            // The results are handled only while the progress dialog from onPreExecute is still
            // held.
            if(progressDialog!=null) {
                // Signal success
                if (trackId > 0) {
                    Toast.makeText(getContext(), R.string.track_creation_created, Toast.LENGTH_SHORT).show();

                    // The screen is popped before the import, which uses the context and the track
                    // view held by this fragment.
                    activity.getSupportFragmentManager().popBackStack();
                    importTrack(getContext(), new long[]{trackId}, trackView);
                } else {
                    AlertDialog failDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.error)
                            .setMessage(R.string.error_saving_data)
                            .setNeutralButton(R.string.confirm_ok_button_text, null)
                            .show();

                    // style the dialog to match the fonts
                    FontUtils.styleDialog(getContext(), failDialog, true);
                }

                progressDialog.dismiss();
                progressDialog = null;

                // Only a backId of 0 closes the drawer.
                if (backId == 0)
                    activity.setDrawerOpen(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(getString(R.string.creating_track));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Methods for filling in and refreshing the track creation data from the original recorded run.
     */
    private class LoadRunTask extends AsyncTask<Long, Integer, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(Long... runIds) {
            if (runIds.length < 1) return false;
            return loadRunData();
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(progressDialog!=null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // The map is requested only after the run data loaded, because onMapReady reads
            // pointCursor through the lap calculation.
            if(aBoolean) {
                if(mapView!=null)
                    mapView.getMapAsync(TrackCreationFragment.this);
            } else {
                AlertDialog failDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.track_creation_failed)
                        .setMessage(R.string.track_creation_too_short)
                        .setNegativeButton(R.string.confirm_ok_button_text,
                                (dialog, which) -> getActivity().getSupportFragmentManager().popBackStack())
                        .show();

                // make sure the dialog cannot be cancelled, and instead just dismissed by the user
                // clicking the "OK" button
                failDialog.setCancelable(false);

                // style the dialog to match the fonts
                FontUtils.styleDialog(getContext(), failDialog, true);

                // the run cannot be used, so drop the line data
                startLine = finishLine = finishLineBackup = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.please_wait);
            progressDialog.setMessage(getString(R.string.preparing_track));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    class LapCalculationTask extends AsyncTask<Long, Integer, Long> {
        final TrackCreationFragment fragment = TrackCreationFragment.this;
        @Override
        protected Long doInBackground(Long... runIds) {
            if (runIds.length < 1) return (long) -1;
            calculateLaps();
            return (long) 1;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Long aLong) {
            // no special action needed
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // A null lapPoints means there was no cursor to calculate from. The spinner keeps its
            // current contents.
            if (lapPoints == null) return;

            if (lapPoints.size() <= 0) {
                lapSpinner.setOnItemSelectedListener(null);
                lapSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_lap_number, new String[]{"No laps found!"}));
                lapSpinner.setEnabled(false);
                // With no laps the selection falls back to 0. submitTrack rejects it because the
                // lap list is empty.
                lapIndex = 0;
                lapPolyline.setVisible(false);
            } else {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_lap_number, lapLabels);
                lapSpinner.setAdapter(adapter);
                lapSpinner.setEnabled(true);

                // The selection listener is attached only after the adapter is set, so replacing
                // the adapter does not report a selection.
                lapSpinner.setOnItemSelectedListener(new ComparisonSpinnerListener(this));

                // A pending index, from saved state or a resume, is applied once and then cleared.
                if (pendingLapIndex != null) {
                    lapSpinner.setSelection(pendingLapIndex);
                    lapIndex = pendingLapIndex;
                    pendingLapIndex = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The listener is detached while laps are recalculated, so the old adapter cannot
            // change lapIndex mid-calculation.
            lapSpinner.setOnItemSelectedListener(null);
        }
    }

    /**
     * The run the track is created from.
     */
    long runId;

    boolean circuitMode;

    private DistanceUnits distanceFormatter;

    private MainActivity activity;

    // start line
    FinishLine startLine=new FinishLine();

    // finish line, and a backup of it that is restored when leaving circuit mode
    FinishLine finishLine=new FinishLine();
    private FinishLine finishLineBackup=new FinishLine();

    // per-lap data for the laps found between the start and finish lines
    private ArrayList<ArrayList<TrackCoordinateData>> lapPointData;
    private ArrayList<Integer> lapCursorPositions;
    ArrayList<ArrayList<LatLng>> lapPoints;
    private ArrayList<String> lapLabels;

    // read-only cursor of the original run data
    private Cursor pointCursor;
    private CursorList<ClosestLatLonFinder.LatLonSource> pointList;

    // the selected lap index to view
    int lapIndex =0;

    LapCalculationTask lapTask;

    // use markers instead of ground overlays
    boolean useMarkers=false;

    /**
     * This method is synchronized with loadRunData and calculateLaps because all three read and
     * move the shared pointCursor.
     */
    private synchronized FinishLine findSegment(LatLng latLng){
        ClosestLatLonFinder finder = new ClosestLatLonFinder();
        finder.setPoints(pointList);

        // find the closest point of the run to the touched location
        int seedIndex = finder.findClosest(TrackGeometry.wrap(latLng)).first;
        // findClosest reports -1 only when there is no point to compare against, which this screen
        // treats as an impossible state.
        if(seedIndex==-1)
            throw new IllegalStateException("can't find ANY closest point!?");

        // use the line toward the next point, unless the closest point is the last one
        Pair result;
        // The crossing is taken toward the following point. The last point has no follower, so it
        // uses its own crossing line instead.
        if(seedIndex < pointList.size()-1)
            result = TrackGeometry.getNextCrossingLine(pointCursor, seedIndex);
        else
            result = TrackGeometry.getCrossingLine(pointCursor, seedIndex);

        if(result==null) return null;

        FinishLine line = new FinishLine();
        line.width = (Float) result.second;
        line.start = new LatLng(((Segment) result.first).getStart().getY(), ((Segment) result.first).getStart().getX());
        line.finish = new LatLng(((Segment) result.first).getEnd().getY(), ((Segment) result.first).getEnd().getX());

        return line;
    }

    private void copyStartToFinish(){
        // In circuit mode the start line graphic also marks the finish, so the finish overlay is
        // hidden.
        if(finishOverlay!=null) finishOverlay.setVisible(false);
        // copy the current finish line to backup before changing
        finishLineBackup.copyFrom(finishLine);

        finishLine.copyFrom(startLine);
        finishSeekBar.setProgress(startSeekBar.getProgress());

        adjustLineWidth(startLine, startWidthText, startSeekBar);
        drawFinishLine();
    }

    private void flipDirection(){
        rotateFinishLine();

        // the start line was already rotated above if it equals the finish line
        if(!startEqualsFinish()) rotateStartLine();

        // finally re-calculate the laps
        if (lapTask.getStatus() != AsyncTask.Status.FINISHED)
            lapTask.cancel(true);
        lapTask = new LapCalculationTask();
        lapTask.execute(runId);
    }

    private void rotateFinishLine(){
        // When the lines coincide, rotating the start also copies the angle to the finish.
        // flipDirection's following check then sees them equal again and does not rotate twice.
        if(startEqualsFinish()){
            rotateStartLine();
        } else {
            // line.width is used as an angle in radians here. Adding π and taking IEEEremainder
            // with 2π flips the direction and keeps the result in [-π, π]. For example, 2.5 gives
            // 5.6416, which becomes -0.6416.
            finishLine.width = (float) Math.IEEEremainder(finishLine.width + Math.PI, 2.0 * Math.PI);
        }
    }

    private void rotateStartLine(){
        // rotate start mark
        startLine.width = (float) Math.IEEEremainder(startLine.width + Math.PI, 2.0 * Math.PI);

        // rotate finish mark (if same as start)
        if(startEqualsFinish())
            finishLine.width = startLine.width;
    }

    private void showExitDialog(){
    	UnsavedChangesDialogFragment dialogFragment = 
    			UnsavedChangesDialogFragment.newInstance();
        // Request code 1 is the one onActivityResult handles.
        dialogFragment.setTargetFragment(this, 1);
        dialogFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
    }

    private EditAppbar appBar;


    /**
     * Open and reads this data on an asynchronous task to keep things responsive.
     */
    synchronized
    private boolean loadRunData(){
        // open up a cursor over the run data
        LocationDataStore runStore = new LocationDataStore(getActivity());
        runStore.open();
        pointCursor = runStore.queryFirst(runId);
        runStore.close();

        try {
            // wrap the cursor so the closest point search can read it
            pointList = new CursorList<>(pointCursor, LocationDataStore::readHolder);

            Pair<Segment, Float> originalLine = TrackGeometry.getFirstCrossingLine(pointCursor);
            if (originalLine != null) {
                // A start line already set, from restored state or an earlier load, is kept. Only
                // an empty one is seeded from the run.
                if (startLine.start == null)
                    TrackGeometry.fillSegment(originalLine, startLine);

                // the last crossing line seeds the finish line
                originalLine = TrackGeometry.getLastCrossingLine(pointCursor);
                // The backup is always refreshed from the last crossing, so leaving circuit mode
                // restores a finish line taken from the run.
                if(originalLine!=null) TrackGeometry.fillSegment(originalLine, finishLineBackup);

                if (finishLine.start == null)
                    TrackGeometry.fillSegment(originalLine, finishLine);

                // Loading succeeds only if an intersection was found in the run. Otherwise the
                // "too short" dialog is shown.
                return true;
            }
        } catch (NullPointerException npE) {
            Log.d(LOG_TAG, "originateRunData threw NPE during calculation...", npE);
            return false;

        } catch (StaleDataException sdE) {
            Log.d(LOG_TAG, "originateRunData threw StaleDataException during calculation...", sdE);
            return false;
        }

        return false;
    }

    synchronized
    private void calculateLaps(){
        // With no cursor, lapPoints is set to null, and LapCalculationTask then leaves the spinner
        // untouched.
        if(pointCursor==null){
            lapPoints = null;
            return;
        }

        try {
            LapCalculationEngine engine = new LapCalculationEngine(getContext(), runId, null,
                    startLine, finishLine);

            engine.useStore();
            ArrayList<Pair<Long, Long>> crossings = engine.calculate();

            lapCursorPositions = new ArrayList<>();
            lapPoints = new ArrayList<>(crossings.size());
            lapPointData = new ArrayList<>(crossings.size());
            lapLabels = new ArrayList<>(lapPoints.size());

            ArrayList startCrossings = engine.getStartMatches();
            ArrayList endCrossings = engine.getEndMatches();

            engine.close();

            // now, walk over each crossing and read the direct information as
            // possible, using interpolation at the very beginning and end of any lap.
            pointCursor.moveToFirst();

            for (int i = 0; i < crossings.size(); i++) {
                // update lap label time
                long delta = crossings.get(i).second - crossings.get(i).first;
                lapLabels.add("#" + (i + 1) + ": " + DisplayFormatter.formatElapsedTime(delta));

                // create new lap point array
                lapPoints.add(new ArrayList<>());
                lapPointData.add(new ArrayList<>());

                // sync up to the beginning of the crossing
                while (!pointCursor.isAfterLast() && LocationDataStore.readHolder(pointCursor).getTimestamp() < crossings.get(i).first)
                    pointCursor.moveToNext();

                // store the cursor position for the beginning of this lap
                lapCursorPositions.add(pointCursor.getPosition());

                // interpolate over start
                Vector2D startVector = ((LapCalculationEngine.Crossing) startCrossings.get(i)).crossing.first;
                LatLng startLatLng = new LatLng(startVector.getY(), startVector.getX());

                // read at the point we jumped to
                LocationDataHolder pr = LocationDataStore.readHolder(pointCursor);
                LatLng nextLatLng = new LatLng(pr.getLatitude(), pr.getLongitude());

                // add the interpolated start point unless it is the point we jumped to
                if (!startLatLng.equals(nextLatLng)) {
                    lapPoints.get(i).add(startLatLng);

                    TrackCoordinateData startRecord = new TrackCoordinateData();

                    // keep the interpolated time before the time of the point we jumped to
                    long correctedTime = ((LapCalculationEngine.Crossing) startCrossings.get(i)).crossing.second;
                    // If the interpolated start time equals the time of the first real point, it
                    // is moved back by one so the lap's timestamps stay strictly increasing. For
                    // example, a crossing at 120500 with the first point also at 120500 is stored
                    // as 120499.
                    if (correctedTime == pr.getTimestamp()) correctedTime--;
                    startRecord.setTimestamp(correctedTime);

                    // make sure to convert from values to integers and conform to
                    // the E7 format evenly.
                    startRecord.setLatitudeE7((int) (startLatLng.latitude * 10000000));
                    startRecord.setLongitudeE7((int) (startLatLng.longitude * 10000000));
                    lapPointData.get(i).add(startRecord);
                }

                // add all actual points until we reach the end of the crossing, including an
                // EXACT match on its time
                while (!pointCursor.isAfterLast()) {
                    pr = LocationDataStore.readHolder(pointCursor);
                    if (pr.getTimestamp() < crossings.get(i).second) {
                        lapPoints.get(i).add(new LatLng(pr.getLatitude(), pr.getLongitude()));
                        lapPointData.get(i).add(pr.toRecord());

                        pointCursor.moveToNext();
                    } else if (pr.getTimestamp() == crossings.get(i).second) {
                        lapPoints.get(i).add(new LatLng(pr.getLatitude(), pr.getLongitude()));
                        lapPointData.get(i).add(pr.toRecord());
                        break;
                    } else break;
                }

                // interpolate over finish
                Vector2D endVector = ((LapCalculationEngine.Crossing) endCrossings.get(i)).crossing.first;
                LatLng endLatLng = new LatLng(endVector.getY(), endVector.getX());
                // pr is the last point read by the loop above. That is either the exact finish
                // match or the first point past the finish.
                LatLng latLon = new LatLng(pr.getLatitude(), pr.getLongitude());

                if (!endLatLng.equals(latLon)) {
                    lapPoints.get(i).add(endLatLng);

                    TrackCoordinateData endRecord = new TrackCoordinateData();

                    // keep the interpolated time after the time of the last point read
                    long correctedTime = ((LapCalculationEngine.Crossing) endCrossings.get(i)).crossing.second;
                    // This mirrors the start case. An interpolated finish time equal to the last
                    // real point's time is moved forward by one, so 130000 becomes 130001 and the
                    // record still sorts after that point.
                    if (correctedTime == pr.getTimestamp()) correctedTime++;
                    endRecord.setTimestamp(correctedTime);

                    // make sure to convert from values to integers and conform to
                    // the E7 format evenly.
                    endRecord.setLatitudeE7((int) (endLatLng.latitude * 10000000));
                    endRecord.setLongitudeE7((int) (endLatLng.longitude * 10000000));
                    lapPointData.get(i).add(endRecord);
                }
            }

            // The cursor is rewound so findSegment and later recalculations see it from the start.
            pointCursor.moveToFirst();


        } catch(NullPointerException npE){
            Log.d(LOG_TAG, "recalculateLaps threw NPE during calculation...", npE);

        }catch(StaleDataException sdE) {
            Log.d(LOG_TAG, "recalculateLaps threw StaleDataException during calculation...", sdE);
        }
    }

    // Exports the points of the selected lap to a new track
    // returns:
    // - The new track Id
    // - -1 on failure
    private long writeTrack(TrackMetadata metadata) {
        Context context = getContext();
        if (context == null)
            return -1;

        TrackMetadataDbAdapter metadataDb = new TrackMetadataDbAdapter(context);
        metadataDb.open();
        metadataDb.beginTransaction();

        TrackCoordinatesDbAdapter trackPointDb = new TrackCoordinatesDbAdapter(context);
        trackPointDb.open();
        trackPointDb.beginTransaction();

        long trackId;
        try {
            trackId = metadataDb.insertTrackFromModel(metadata);
            // Returning from inside the try still runs the finally block. Both transactions then
            // end without being marked successful, so nothing is kept.
            if (trackId <= 0) return -1;

            // the coordinates of the selected lap become the track coordinates
            TrackCoordinateData[] trackCoordinates =
                    new TrackCoordinateData[lapPointData.get(lapIndex).size()];
            trackCoordinates = lapPointData.get(lapIndex).toArray(trackCoordinates);

            // save all the track coordinates and then immediately use and update the length
            trackPointDb.insertAll(trackId, trackCoordinates);
            metadataDb.updateLengthFromCoordinates(trackId, trackPointDb);

            // tell BOTH we are good and get out (again, finally block will do the close for us)
            trackPointDb.setTransactionSuccessful();
            metadataDb.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(LOG_TAG, "failed exporting track...", ex);
            trackId = -1;
        } finally {
            trackPointDb.endTransaction();
            trackPointDb.close();

            metadataDb.endTransaction();
            metadataDb.close();
        }

        return trackId;
    }

    @Override
    public void onStart(){
        super.onStart();

        // load the information from the run database
        RunDbAdapter runAdapter = new RunDbAdapter(getContext());
        runAdapter.open();

        // be sure to load the run using its associated database ID
        runInfo = RunHolder.fromCursor(runAdapter.queryRunByIdNoImage(runId));

        // RunHolder.fromCursor reads the cursor before the adapter is closed.
        runAdapter.close();
    }

    @Override
    public void onStop() {
        super.onStop();

        // release the cursor data
        pointList=null;
        // The cursor is closed here and reopened by LoadRunTask on the next resume. pointList
        // wraps it, so it is dropped as well.
        if(pointCursor!=null) {
            pointCursor.close();
            pointCursor=null;
        }

        // make sure to clear out any entries in the runInfo object so it doesn't
        // keep bogus values when it comes back to life (in MOST common cases).
        runInfo = null;
    }

    /**
     * Shows the width of the line in the given text view.
     */
    private void showLineWidth(FinishLine line, TextView txtWidth){
        // get the width in meters
        double width = RouteMarkers.distanceMeters(line.start, line.finish);

        // update the view
        txtWidth.setText(distanceFormatter.formatAltitude((float) width));
    }

    /**
     * Adjust the width of the line with the seek bar.
     */
    private void adjustLineWidth(FinishLine line, TextView txtWidth, SeekBar seekBar) {
        Line bounds = new Line(new Vector2D(0.0, 0.0), new Vector2D(1.0, 1.0), 1e-07);

        // This does nothing until both ends of the line are known, which happens only after
        // loadRunData or a restore has filled them.
        if(line==null || line.start==null || line.finish==null)
            return;

        final Vector2D startVector = new Vector2D(line.start.longitude, line.start.latitude);
        final Vector2D finishVector = new Vector2D(line.finish.longitude, line.finish.latitude);
        bounds.reset(startVector, finishVector);

        // The seek bar range 0..maxSeekProgress becomes a size of 3..88 for widenLine. The
        // default progress of 10 gives 13.
        int width = seekBar.getProgress() + 3;

        Segment crossingLine = new Segment(startVector, finishVector, bounds);
        crossingLine = TrackGeometry.widenLine(crossingLine, width);

        // The line's ends are replaced in place. Every refresh redraws from the resized ends.
        line.start = new LatLng(crossingLine.getStart().getY(), crossingLine.getStart().getX());
        line.finish = new LatLng(crossingLine.getEnd().getY(), crossingLine.getEnd().getX());
        showLineWidth(line, txtWidth);

        // if we are editing the start and finish line together,
        // then make sure to update them both here.
        if(startEqualsFinish()){
            showLineWidth(line, finishWidthText);
        }
    }

    /**
     * Both lines must have non-null ends here. equals is called directly on startLine.start and
     * startLine.finish.
     */
    final boolean startEqualsFinish(){
        return startLine.start.equals(finishLine.start) && startLine.finish.equals(finishLine.finish);
    }

    /**
     * Use this rather than calling ALL of the various drawXXXLine() methods, which should not be
     * used/accessed directly as much as possible.
     */
    final void refreshLines(){
        drawStartLine();
        drawFinishLine();

        // The track length is recomputed only when it has been marked stale. Otherwise refreshing
        // the lines costs no extra computation.
        if(!lengthValid)
            computeTrackLength();
    }

    private void drawFinishLine() {
        if (finishLine == null || finishLine.start == null || finishLine.finish == null)
            return;

        adjustLineWidth(finishLine, finishWidthText, finishSeekBar);

        List<LatLng> finishPoints = new ArrayList<>();
        finishPoints.add(new LatLng(finishLine.start.latitude, finishLine.start.longitude));
        finishPoints.add(new LatLng(finishLine.finish.latitude, finishLine.finish.longitude));
        float[] result = new float[3];

        Location.distanceBetween(
                finishLine.start.latitude,
                finishLine.start.longitude,
                finishLine.finish.latitude,
                finishLine.finish.longitude,
                result);

        // reset the position using the center to the two points
        double latOffset = (finishLine.start.latitude + finishLine.finish.latitude) / 2;
        double lonOffset = (finishLine.start.longitude + finishLine.finish.longitude) / 2;

        // replace the previous finish line graphics
        if (finishOverlay != null) finishOverlay.remove();
        if(finishMarker !=null) finishMarker.remove();
        if (!useMarkers) {
            GroundOverlayOptions fol = new GroundOverlayOptions()
                    .anchor(.5f, .5f)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_finishline_vertical))
                    .zIndex(2)
                    .bearing((float) -(180.0 * (finishLine.width + Math.PI) / Math.PI))
                    .position(new LatLng(latOffset, lonOffset), 5.0f, result[0])
                    .clickable(false);

            finishOverlay = googleMap.addGroundOverlay(fol);
            // The finish graphic is hidden in circuit mode, where it would sit on the start
            // graphic.
            finishOverlay.setVisible(!circuitMode);
        } else{
            MarkerOptions flMarker = new MarkerOptions()
                .anchor(.5f, .5f)
                .rotation(-(float) (180.0 * (finishLine.width + Math.PI) / Math.PI))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_finishline_vertical))
                .position(new LatLng(latOffset, lonOffset))
            ;

            // attach it back
            finishMarker = googleMap.addMarker(flMarker);
            finishMarker.setVisible(!circuitMode);
        }
    }

    private void drawStartLine() {
        if (startLine == null || startLine.start == null || startLine.finish == null)
            return;

        adjustLineWidth(startLine, startWidthText, startSeekBar);

        List<LatLng> startPoints = new ArrayList<>();
        startPoints.add(new LatLng(startLine.start.latitude, startLine.start.longitude));
        startPoints.add(new LatLng(startLine.finish.latitude, startLine.finish.longitude));
        float[] result = new float[3];

        Location.distanceBetween(
                startLine.start.latitude,
                startLine.start.longitude,
                startLine.finish.latitude,
                startLine.finish.longitude,
                result);

        // reset the position using the center to the two points
        double latOffset = (startLine.start.latitude + startLine.finish.latitude) / 2;
        double lonOffset = (startLine.start.longitude + startLine.finish.longitude) / 2;

        if (startOverlay != null) startOverlay.remove();
        if (startMarker !=null) startMarker.remove();
        if(!useMarkers) {
            GroundOverlayOptions sol = new GroundOverlayOptions()
                    .anchor(.5f, .5f)
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_startline_vertical))
                    .zIndex(2)
                    .bearing((float) -(180.0 * (startLine.width + Math.PI) / Math.PI))
                    .position(new LatLng(latOffset, lonOffset), 5.0f, result[0])
                    .clickable(false);

            startOverlay = googleMap.addGroundOverlay(sol);
        } else {
            MarkerOptions slMarker = new MarkerOptions()
                .anchor(.5f, .5f)
                .rotation(-(float) (180.0 * (startLine.width + Math.PI) / Math.PI))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_startline_vertical))
                .position(new LatLng(latOffset, lonOffset))
            ;

            // attach it back
            startMarker = googleMap.addMarker(slMarker);
        }
    }


    /**
     * This will recompute and update the trackLength instance variable, and then update the
     * lengthValid flag.
     */
    public void computeTrackLength() {
        // This needs googleMap and is called from onMapReady and refreshLines. trackLength is
        // static, so it is shared by all instances.
        trackLength = RouteMarkers.zoomForSegments(startLine, finishLine, googleMap);
        lengthValid =true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.track_edit_flip_direction:
                flipDirection();
                return true;

            // back will result in an alert dialog which warns the user that any unsaved changes will
            // be lost, unless they confirm with the "Yes" button, in which case it pops itself
            // off the fragment stack and any changes are, of course, discarded.
            case android.R.id.home:
                showExitDialog();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // Request code 1 matches the target set in showExitDialog. A confirmed dialog pops
            // this screen.
            if(requestCode == 1) {
                if(resultCode == Activity.RESULT_OK) {
                    activity.getSupportFragmentManager().popBackStack();
                }

                if(backId == 0)
                    activity.setDrawerOpen(false);
            }
        }
    }

    // This contains the validation logic to the prevent the user from creating an invalid
    // training track
    final boolean submitTrack(){
        // A pending start or finish touch blocks submission, so a line the user chose to replace
        // is not saved unchanged.
        if(takeNextTouch) {
            if (touchFieldId == R.id.btn_set_start) {
                AlertDialog failDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.select_start)
                        .setMessage(R.string.select_start_before_continuing)
                        .setNeutralButton(R.string.confirm_ok_button_text, null)
                        .show();

                // style the dialog to match the fonts
                FontUtils.styleDialog(getContext(), failDialog, true);

                return false;
            } else if (touchFieldId == R.id.btn_set_finish) {
                AlertDialog failDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.select_finish)
                        .setMessage(R.string.select_finish_before_continuing)
                        .setNeutralButton(R.string.confirm_ok_button_text, null)
                        .show();

                // style the dialog to match the fonts
                FontUtils.styleDialog(getContext(), failDialog, true);

                return false;
            }
        }

        // only save if there are a VALID set of lap points
        if(lapPoints==null)
            return false;
        // lapIndex must point at an existing lap, because the metadata and the saved coordinates
        // are both read from lapPointData at that index.
        if(lapPoints.size()==0 || lapIndex >= lapPoints.size()){
            AlertDialog failDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.invalid_track)
                    .setMessage(R.string.invalid_track_explanation)
                    .setNeutralButton(R.string.confirm_ok_button_text, null)
                    .show();

            // style the dialog to match the fonts
            FontUtils.styleDialog(getContext(), failDialog, true);

            return false;
        }

        // create a new TrackMetadata with all the required values
        final TrackMetadata metadata = new TrackMetadata();
        metadata.setDateTime(new java.util.Date());
        // The track position is the first point of the selected lap, stored in E7 form like the
        // coordinates.
        metadata.setLatitudeE7((int) (10000000 * lapPoints.get(lapIndex).get(0).latitude));
        metadata.setLongitudeE7((int) (10000000 * lapPoints.get(lapIndex).get(0).longitude));

        metadata.setStartPointA(startLine.start);
        metadata.setStartPointB(startLine.finish);
        metadata.setStartLineAngle(startLine.width);

        metadata.setFinishPointA(finishLine.start);
        metadata.setFinishPointB(finishLine.finish);
        metadata.setFinishLineAngle(finishLine.width);

        // the track is named after the current date and time
        String timestamp = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        metadata.setName(timestamp);

        // runInfo is loaded in onStart and cleared in onStop, so submitting only works while the
        // fragment is started.
        metadata.setFromRunId(runInfo.getRunId());
        metadata.setLengthMeters(0);
        metadata.setEditTime(new Date());
        metadata.setExportTime(new Date(0));
        metadata.setGlobalIdentifier("");

        // save the track to the database since it passed all stages of validation
        // and the user has finished defining the training track.
        SaveTrackTask saveTrackTask = new SaveTrackTask();
        saveTrackTask.execute(metadata);

        return true;
    }
}
