package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.runlist.adapter.TrackDetailAdapter;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * This class governs the view for viewing a track's details.
 */
public class SessionListFragment extends Fragment implements OnMapReadyCallback
{
    private final int viewMode = 1;
    /** Track ID for getting additional information from the database about the track. */
    private long trackId;
    /** Track database for fetching track information. */
    private TrackMetadataDbAdapter trackDatabase;
    /** Main track detail listview. */
    private RecyclerView trackInfoList;
    /** Mapview for showing the track's route. */
    private GoogleMap map;
    /** Polyline for displaying the route on the map. */
    private Polyline trackPolyline;
    /** Boundsbuilder for getting the min and max bounds of the route to display. */
    private LatLngBounds.Builder boundsBuilder;
    /** DistanceUnits helper for handling converting units of measurement. */
    private DistanceUnits utilityHelper;
    /** Fragment view. */
    private View mView;
    /**
     * Set in onStart to whether the track's favorite value equals 1.
     */
    private boolean complete = false;
    /** Handle on parent activity. */
    MainActivity activity;
    /** Appbar for setting the title and options menu. */
    private GeneralAppbar appbar;
    /** Track metadata for fetching the display information from. */
    TrackMetadata track;
    /** Adapter for the detail. */
    TrackDetailAdapter statsAdapter;
    /** Tracks whether the track details are currently expanded. */
    private boolean expandedStats = false;
    /** Tracks pending runs, if any. */
    private long pendingRunId = -1L;
    /** Tracks whether a pending run is awaiting the dialog result. */
    private boolean awaitingResult = false;
    /** Boolean for tracking if we are in edit mode. */
    public boolean editing = false;
    /** Dialog for warning about discarding unsaved title changes. */
    AlertDialog.Builder discardDialogBuilder;
    /**
     * Title text captured when edit mode is entered. Back and home compare against it to decide
     * whether to ask before discarding.
     */
    String originalTitle;

    /**
     * Blank constructor.
     */
    public SessionListFragment() { }

    /**
     * Static method for initializing the fragment with any important information needed for it to show properly.
     * @param param1 ID of the track.
     * @return The new fragment instance.
     */
    public static SessionListFragment newInstance(long param1)
    {
        // The track id is stored under "Track_ID" in the arguments so it survives recreation.
        // onCreate reads it back with the same key.
        SessionListFragment fragment = new SessionListFragment();
        Bundle args = new Bundle();
        args.putLong("Track_ID", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method for drawing the route polyline on the map.
     */
    private void drawTrackPolyline()
    {
        // Does nothing when no track is loaded. It also needs the map set, and it fills
        // trackPolyline, which the zoom reads.
        if (this.track == null)
        {
            return;
        }
        PolylineOptions options = MapPolylineBuilder.buildPointPolyline(this.getContext(), this.trackId);
        options.color(Color.WHITE);
        this.trackPolyline = this.map.addPolyline(options);
    }

    /**
     * Does nothing once the view is gone.
     */
    final void hideKeyboard()
    {
        if (getView() != null)
        {
            InputMethodManager inputManager = (InputMethodManager)getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Method to handle deciding how to zoom to the track.
     * If there are enough points in the route, zoom to bounds.
     * Otherwise, center on a fixed default location and zoom to a reasonable default.
     */
    private void zoomToTrackOrDefault()
    {
        // Needs trackPolyline drawn first. An empty route falls back to a fixed point at zoom 17.
        if (this.trackPolyline.getPoints().size() > 0)
        {
            zoomToBounds();
        }
        else
        {
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.2938160, -83.231701), 17));
        }
    }

    private View.OnKeyListener createBackKeyListener()
    {
        // The same listener class serves both the root view and the title editor, so back behaves
        // the same whichever has focus.
        return new TrackDetailBackKeyListener(this);
    }

    /**
     * Zooms to a bound containing all points of the route on the map.
     */
    private void zoomToBounds()
    {
        //Build the bounds of the zoom
        for (LatLng point : this.trackPolyline.getPoints())
        {
            // The builder is created in onMapReady, so this must run after it.
            this.boundsBuilder.include(point);
        }
        //The borders of the map needs at least a needed distance
        LatLng northeast = boundsBuilder.build().northeast;
        LatLng southwest = boundsBuilder.build().southwest;
        double neLat = northeast.latitude;
        double swLat = southwest.latitude;
        double neLng = northeast.longitude;
        double swLng = southwest.longitude;
        double latSpread = neLat - swLat;
        double lngSpread = neLng - swLng;

        //If there is an issue with distance, adjust it
        if (latSpread < 0.0007)
        {
            double latSpreadAdjust = (0.0007 - latSpread) / 2;
            neLat = neLat + latSpreadAdjust;
            swLat = swLat - latSpreadAdjust;
        }
        else if (lngSpread < 0.0007)
        {
            double lngSpreadAdjust = (0.0007 - lngSpread) / 2;
            neLng = neLng + lngSpreadAdjust;
            swLng = swLng - lngSpreadAdjust;
        }
        //Redo the bounds build
        boundsBuilder.include(new LatLng(swLat, swLng));
        boundsBuilder.include(new LatLng(neLat, neLng));

        //Update the zoom on the map
        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 25));
    }

    /**
     * Sets the pending runId.
     * @param pendingId ID of the pending run (if any) that we'll name.
     */
    public void setPendingRunId(long pendingId)
    {
        // Setting awaitingResult switches onActivityResult from deleting the track to saving this
        // run.
        this.awaitingResult = true;
        this.pendingRunId = pendingId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK does anything. awaitingResult picks between deleting
        // the track and saving the pending run.
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                //If no pending run, we're just deleting the track and all the runs (i.e. "Delete this Track").
                if (!this.awaitingResult)
                {
                    //Delete track after getting all the contained runs
                    SensorHub hub = new SensorHub(this.getActivity());
                    // The track row is deleted first, and its runs are then looked up by the same
                    // id.
                    this.trackDatabase.deleteTrack(this.trackId);
                    //Get all runs associated to the deleted track
                    Cursor c = hub.getLogDatabase().queryRunsByTrackIdNoImage(this.trackId);
                    // With an empty cursor the loop below does not run.
                    c.moveToFirst();

                    //Write each run associated with the deleted track
                    for(int i = 0; i < c.getCount(); i++)
                    {
                        RunHolder deletedTrackRun = RunHolder.fromCursor(c);
                        hub.writeAll(deletedTrackRun.getRunId());
                        c.moveToNext();
                    }

                    //Shutdown SensorHub and close the cursor
                    hub.shutdown();
                    c.close();

                    //Navigate away from the deleted track
                    FragmentNavigator.navigateTo(0, false, this.activity, 1);
                }
                else
                {
                    //We just saved a pending run.
                    if (this.pendingRunId >= 0)
                    {
                        //Write pending run
                        SensorHub sensorHub = new SensorHub(this.getActivity());
                        sensorHub.writeAll(this.pendingRunId);
                        sensorHub.shutdown();
                        FragmentNavigator.navigateTo(10, false, this.activity, this.trackId);
                    }
                    this.awaitingResult = false;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance. With the blank constructor alone, getArguments
        // returns null.
        this.trackId = getArguments().getLong("Track_ID");
        this.expandedStats = false;

        if (savedInstanceState != null)
        {
            // Restores the expanded state saved in onSaveInstanceState.
            this.expandedStats = savedInstanceState.getBoolean("expandedStats", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so the inflated menu reflects only the current edit flag after each
        // invalidateOptionsMenu.
        menu.clear();
        //Check what menu customization to use
        if(!this.editing)
        {
            // Returns focus to the root so the root's back listener receives keys again after
            // editing.
            this.mView.requestFocus();
            inflater.inflate(R.menu.run_and_track_detail_menu, menu);
        }
        else
        {
            inflater.inflate(R.menu.track_detail_edit_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_track_detail, container, false);



        // Created here because onStart passes it to the new adapter.
        this.utilityHelper = new DistanceUnits(this.getActivity());

        //Get the track list and set the layout manager
        this.trackInfoList = root.findViewById(R.id.track_info_list);
        this.trackInfoList.setLayoutManager(new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false));


        //Set up the appbar
        this.appbar = root.findViewById(R.id.track_detail_toolbar);

        //Setting up main activity
        this.activity = (MainActivity)this.getActivity();

        //Setting up back button confirmation dialog
        this.discardDialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(R.string.discard_changes_without_saving)
                .setPositiveButton(R.string.continue_text, new ComparisonDiscardConfirmListener(this))
                .setNegativeButton(R.string.cancel, new ComparisonNoOpDialogListener(this));

        //Setting up view to handle back button (triggers dialog listener too)
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(createBackKeyListener());

        this.mView = root;

        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.activity = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Recreated in onCreateView, which runs again before the next onStart.
        this.utilityHelper = null;
        this.mView = null;
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // The map is not drawn when its callback arrives while the fragment is not resumed.
        if (!this.isResumed())
        {
            Log.d("TrackDetailFragment", "Map ready but fragment not resumed, returning.");
            return;
        }

        //Init map
        this.map = map;
        if (map == null)
        {
            return;
        }
        MapStyler.applyStyle(this.activity, this.map);
        UiSettings uiSettings = this.map.getUiSettings();
        //Disable all gestures because it will be non-interactive
        uiSettings.setCompassEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        // Turns off every gesture. The calls above also hide the map's buttons.
        uiSettings.setAllGesturesEnabled(false);

        // A fresh builder each time, so bounds from an earlier map do not carry over.
        this.boundsBuilder = new LatLngBounds.Builder();

        //Now draw the route and then zoom in to it
        drawTrackPolyline();
        RouteMarkers.addStartAndFinishMarkers(this.getContext(), this.map, this.trackId);
        zoomToTrackOrDefault();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Mirrors the back key listener: it leaves edit mode or asks first, and outside edit
            // mode it navigates away.
            case android.R.id.home:
            if (this.editing)
            {
                if (StringUtils.equals(this.originalTitle, this.statsAdapter.getTitleEditor().getEditText().getText().toString()))
                {
                    this.editing = false;
                    this.activity.invalidateOptionsMenu();
                    this.statsAdapter.setEditMode(false, true);
                }
                else
                {
                    discardDialogBuilder.show();
                }
            }
            else
            {
                FragmentNavigator.navigateTo(0, false, this.activity, 1);
            }
            return true;
            case R.id.delete:
                GeneralAppbar.showFragmentDialog(this.activity, this, false);
                return true;
            case R.id.edit:
                this.editing = true;
                this.activity.invalidateOptionsMenu();
                this.statsAdapter.setEditMode(true, false);
                // The editor holds focus while editing, so it needs its own back listener.
                this.statsAdapter.getTitleEditor().getEditText().setOnKeyListener(createBackKeyListener());
                // Captured after edit mode is switched on, so the comparison uses the text as the
                // editor shows it.
                this.originalTitle = this.statsAdapter.getTitleEditor().getEditText().getText().toString();
                return true;
            case R.id.share:
                FragmentNavigator.navigateTo(16, true, this.getActivity(), this.trackId);
                return true;
            case R.id.confirm_edit:
                this.editing = false;
                this.activity.invalidateOptionsMenu();
                // Leaves edit mode and refreshes the toolbar title from the track.
                this.statsAdapter.setEditMode(false, false);
                this.appbar.setToolbarTitle(this.track.getName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches the toolbar; onResume attaches it again.
        this.activity.setSupportActionBar(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onStart runs before onResume, so the track is loaded by now.
        this.appbar.setToolbarTitle(this.track.getName());
        activity.setSupportActionBar(this.appbar.getToolbar());
        activity.getSupportActionBar().setTitle("");
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.activity.getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_back,null));

        this.setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The adapter is released and dropped here, and onStart builds a new one.
        super.onSaveInstanceState(outState);
        if (this.statsAdapter != null)
        {
            outState.putBoolean("expandedStats", this.statsAdapter.isExpanded());
            this.statsAdapter.release();
            this.statsAdapter = null;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        //Create the adapter for the track details
        this.statsAdapter = new TrackDetailAdapter(this.trackId, utilityHelper);

        //Open database for fetching track information to populate the view
        TrackMetadataDbAdapter trackDB = new TrackMetadataDbAdapter(this.getActivity());
        trackDB.open();
        // Kept open until onStop closes it.
        this.trackDatabase = trackDB;

        //Set our track list adapter
        this.trackInfoList.setAdapter(this.statsAdapter);

        //Pull the track metadata from the corresponding cursor
        if (this.track == null)
        {
            Cursor trackCursor = this.trackDatabase.querySummaryById(trackId);
            this.track = TrackMetadata.fromCursor(trackCursor);
        }

        // A length of zero or less triggers a recompute in the database.
        if (this.track.getLengthMeters() <= 0)
        {
            trackDatabase.recomputeLength(trackId);
        }

        //Update the adapter so that it can know the stats
        this.statsAdapter.attach(this.getActivity(), this.track, this, this.expandedStats, this);

        this.complete = this.track.getFavorite() == 1;

    }

    @Override
    public void onStop()
    {
        super.onStop();

        this.trackInfoList.setAdapter(null);
        // Cleared so the next onStart reloads it from the database.
        this.track = null;

        //Ensure we get rid of our database (in case it hasn't been closed already)
        if (this.trackDatabase != null)
        {
            this.trackDatabase.close();
            this.trackDatabase = null;
        }
    }
}
