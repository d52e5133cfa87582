/*
 * Drives the projected run-mode screen: a map with the car marker, the recent track line, a
 * start-line marker and controls to zoom, re-centre and start or stop a recording. Setup follows
 * the fragment lifecycle: onCreate restores run state, onCreateView binds views and asks the
 * MapView for its map, onMapReady styles it in setupMap, and onResume loads up to 225 stored track
 * points and posts the periodic timerRunnable. Track points are shared with a background
 * AsyncTask, so pathPoints and recentPath are only touched while holding the recentPath lock.
 * Starting a run creates it through RunLauncher. Stopping a run either finishes it or finalizes
 * the video, depending on a preference, and renders the run bitmap on a worker thread.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ProjectedRunModeFragment extends Fragment
        implements OnMapReadyCallback, FPVRecorderService.RecorderListener, ProjectionActivity.ServiceListener,
        ProjectionActivity.MenuRefreshListener
{

    ProjectionActivity host;
    ImageButton         mPositive;
    ImageButton         mNegative;
    ImageButton         mLocate;
    ImageButton         mRecord;
    View                mMapCoverTransparent;
    TextView            mDistanceValue;
    TextView            mTimeValue;
    TextView            mDistanceLabel;
    View                mDistanceLabelMilesSpacer;
    View                mDistanceLabelKilometersSpacer;
    GeneratedTrackView  mGeneratedTrackView;
    FrameLayout         mFinishingUpView;
    /**
     * Fixed when the run starts, or taken from the current position the first time the start
     * marker is drawn, then saved and restored with the instance state.
     */
    private LatLng          startPosition;
    /**
     * Bearing in millionths of a degree, as returned by getBearingE6; it is divided by 1e6 before
     * drawing, so 90000000 becomes 90 degrees.
     */
    private int             startBearing;
    private Unbinder unbinder;
    /**
     * The running PolylineUpdateTask, if any; it clears this field when it finishes or is
     * cancelled, and onPause cancels it.
     */
    AsyncTask<LatLng, Void, Void> pathTask;
    /**
     * Set in onMapReady and cleared in onDestroyView, so methods that draw need it to be non-null.
     */
    GoogleMap googleMap;
    private Polyline  routePolyline;
    private Marker    startMarker;
    private GroundOverlay startOverlay;
    /**
     * Our internal model of the recent path.
     */
    private LinkedList<LatLng> pathPoints;
    /**
     * Added in setupMap at a fixed starting point and moved by updateCarPosition once location
     * data arrives.
     */
    private Marker             carMarker;
    /**
     * 32 * 1000 * 1000 nanoseconds is 32 milliseconds.
     */
    private final long minIntervalNanos = 32 * 1000 * 1000;
    private final int  minZoom          = 0;
    private final int  maxPathLength    = 33;
    int      pathRefreshCount = 32;
    long     lastFrameNanos   = System.nanoTime();
    /**
     * How long in milliseconds the camera animations are.
     */
    private final int                     cameraAnimationMs = 200;
    /**
     * Points of the loaded track; also guards {@link #pathPoints}.
     */
    final         LinkedList<LatLng>      recentPath        = new LinkedList<>();
    /**
     * Set in onAttach and again in onCreateView from the hosting object, and cleared in
     * onDestroyView.
     */
    ProjectionCallbacks carListener;
    private TrackRecorder trackDrawer;
    /**
     * Current activity indicator.
     */
    boolean       isRecording = false;
    /**
     * ID of the recording track.  -1 if there is no recording track.
     */
    long runId = -1;
    /**
     * Current zoom level of the map.
     */
    float   zoomLevel     = 17.0f;
    /**
     * If true, automatically start a recording on resume.
     */
    private boolean autoStart     = false;
    /**
     * If true, auto-follow the position marker.
     */
    private boolean followCamera  = true;
    /**
     * Taken from the "video_pref" argument; onResume starts a camera preview only when it is
     * non-zero.
     */
    private int      videoPref;
    /**
     * Current position in the real world.
     */
    LatLng           currentLocation        = new LatLng(0, 0);
    /**
     * Time of the last accepted record tap, on the SystemClock.elapsedRealtime clock, used for the
     * one-second debounce.
     */
    private long   lastClickTime      = 0;
    /**
     * Last received position info from the vendor extension.
     */
    private LocationDataHolder lastLocation           = new LocationDataHolder();
    private final int                                 finishDelayMs          = 150;
    private       FPVRecorderService                  recorderService;
    /**
     * Created on the main looper in onCreateView and set to null in onDestroyView, so posts only
     * work while the view exists.
     */
    Handler                         handler;
    /**
     * Set by stopRecording to the background render of the run bitmap; that task sets it back to
     * null when it ends.
     */
    Future<?>                       stopFuture             = null;
    Runnable                        stopRunnable           = null;
    FpvRecorderResultReceiver.FpvRecorderListener finishCallback         = null;
    /**
     * True when recording began before the map was ready; setupMap then draws the start marker and
     * clears the flag.
     */
    private boolean                                 initialCameraPending   = true;
    VendorExtensionManagerService vendorExtensionManager;
    RaceStateService              raceState;
    MapView mMapView;
    /**
     * Posted in onResume and removed in onPause and stopRecording.
     */
    private Runnable timerRunnable = new MapUpdateRunnable(this);

    public ProjectedRunModeFragment()
    {
    }

    /**
     * Every factory method goes through here, so onCreate can read the run options from
     * getArguments.
     */
    private static ProjectedRunModeFragment withArguments(Bundle bundle)
    {
        ProjectedRunModeFragment fragment = new ProjectedRunModeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param autoStart If true, start recording as soon as the fragment resumes.
     * @param videoPref Video preference for the run.
     * @return The new fragment.
     */
    public static ProjectedRunModeFragment newInstanceWithOptions(boolean autoStart, int videoPref)
    {
        // Only the video preference and auto-start flag are set here; onCreate falls back to its
        // defaults for run id, recording state and zoom.
        Bundle args = new Bundle();
        args.putInt("video_pref", videoPref);
        args.putBoolean("auto_start", autoStart);
        return withArguments(args);
    }

    /**
     * Sets up the map.
     */
    private void setupMap(GoogleMap map)
    {
        // onMapReady can run after the fragment has been detached, and getResources below needs an
        // attached fragment.
        if (!isAdded())
        {
            return;
        }

        MapStyler.applyStyle(getContext(), map);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setBuildingsEnabled(false);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.setMinZoomPreference(1.0f);
        map.setMaxZoomPreference(18.0f);

        // Add padding to the map to keep it clear of the buttons.
        int padding = (int) getResources()
                .getDimension(R.dimen.standard_padding) + (int) getResources()
                .getDimension(R.dimen.map_button_width);
        // Example: a 16 px padding plus a 48 px button width gives 64 px on the left and right, so
        // the map centre and camera moves ignore the button columns.
        map.setPadding(padding, 0, padding, 0);
        try
        {
            map.setMyLocationEnabled(false);
        }
        catch (SecurityException se)
        {
            // Missing location permission is ignored.
        }
        // Zoom level 17 is used unless a restored or user-chosen level has replaced it.
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));

        // Line for the recent path.
        PolylineOptions lineOptions = new PolylineOptions();
        lineOptions.color(Color.WHITE).clickable(false).zIndex(2.0f);
        // The line is drawn at z-index 2, below the start line (3) and the car marker (4).
        routePolyline = map.addPolyline(lineOptions);

        // Load previous run position data.
        if (runId > 0)
        {
            // A run id of -1 or 0 means there is no stored track to load.
            loadTrackPath(225);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 15;

        // Current position marker.
        BitmapFactory.Options positionMarkerOptions = new BitmapFactory.Options();
        positionMarkerOptions.inSampleSize = 1;
        LatLng location = new LatLng(42.293816, -83.231701);
        MarkerOptions markerOptions = new MarkerOptions().flat(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.hmi_current_mini_nodpi))
                .draggable(false)
                .anchor(0.5f, 0.5f).position(location).zIndex(4.0f);
        carMarker = map.addMarker(markerOptions);

        followCamera = true;
        // The first camera move is instant rather than animated, and it only happens when the
        // vendor service already has a new location.
        if (vendorExtensionManager != null && updateCarPosition())
        {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, zoomLevel));
        }

        // Covers a recording that began, or was restored, while the map was not ready yet, because
        // startRecording could not draw the start line then.
        if (initialCameraPending && isRecording) {
            showStartMarker();
            initialCameraPending = false;
        }
    }

    /**
     * Merges new points into pathPoints on a worker thread and pushes the result to the map line
     * on the main thread.
     */
    class PolylineUpdateTask
            extends AsyncTask<LatLng, Void, Void>
    {
        @Override
        protected Void doInBackground(LatLng... params)
        {
            // pathPoints is also read in onPostExecute and replaced or nulled by the lifecycle
            // methods, so the whole merge holds the recentPath lock.
            synchronized (recentPath)
            {
                // A null pathPoints means the view has been destroyed since the task was started,
                // and the points are dropped.
                if (routePolyline == null || pathPoints == null)
                {
                    return null;
                }
                // Trims the oldest points so that the list holds at most 225 after adding.
                // Example: 220 stored and 10 new gives 5 removed, leaving 225. An empty list is
                // not trimmed, so a first batch is kept whole.
                int removePoints = pathPoints.size() > 0 ?
                        (pathPoints.size() + params.length) - 225 :
                        0;
                for (int i = 0, maxI = Math.max(0, removePoints); i < maxI; i++)
                {
                    pathPoints.removeFirst();
                }
                for (int i = 0, maxI = params.length; i < maxI; i++)
                {
                    pathPoints.add(params[i]);
                }
                return null;
            }
        }

        @Override
        protected void onCancelled(Void aVoid)
        {
            pathTask = null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // Runs on the main thread, where the map line may be changed; a cancelled task leaves
            // the line as it is.
            synchronized (recentPath)
            {
                if (routePolyline != null && pathPoints != null && !isCancelled())
                {
                    routePolyline.setPoints(pathPoints);
                }
            }
            pathTask = null;
        }
    }

    /**
     * Reloads the stored track for runId, capped at maxPoints, into recentPath and clears the
     * drawn line and pathPoints.
     */
    private void loadTrackPath(int maxPoints)
    {
        LocationDataStore dataStore = new LocationDataStore(getContext());
        dataStore.open();
        List<ClosestLatLonFinder.LatLonSource> localPoints = MapPolylineBuilder.wrapTrackCursor(
                MapPolylineBuilder.queryTrackPage(dataStore, runId, maxPoints));
        synchronized (recentPath)
        {
            // The displayed line is emptied together with pathPoints so that it never shows points
            // from an earlier load.
            pathPoints.clear();
            if (null != routePolyline)
            {
                routePolyline.setPoints(pathPoints);
            }
            recentPath.clear();

            for (ClosestLatLonFinder.LatLonSource closestLatLon : localPoints)
            {
                // addFirst stores the points in reverse query order, so the last row read ends up
                // at the head of recentPath.
                recentPath.addFirst(new LatLng(closestLatLon.getLatitude(), closestLatLon.getLongitude()));
            }
        }
        // The store is closed only after the loop, because the wrapped cursor rows are read there.
        dataStore.close();
    }

    /**
     * Wraps the fragment and the review flag so that the listener passed to stopAndFinalize can
     * act on this fragment later.
     */
    private FpvRecorderResultReceiver.FpvRecorderListener createFinishCallback(final boolean andReview)
    {
        return new RunModeTransitionListener(this, andReview);
    }

    private Runnable createStopRunnable(final boolean andReview)
    {
        return new PendingFragmentSwitch(this, andReview);
    }

    /**
     * Stops the current run and, with video enabled, finalizes the recording.
     *
     * @param andReview Passed on to the finish callbacks.
     */
    private void stopRecording(boolean andReview)
    {
        // Dropping raceState and the timer callbacks first stops periodic updates from running
        // while the run is being closed.
        raceState = null;

        // Stop the periodic updates.
        mRecord.setEnabled(false);
        handler.removeCallbacks(timerRunnable);

        // This local reads the shared preference, not the videoPref field, so the stop path
        // follows the current default even if the fragment was created with another value.
        int videoPref = PreferenceManager
                .getDefaultSharedPreferences(getContext())
                .getInt("pref_default_video_overlay", 0);

        final Context app = getContext();
        if (videoPref == 0)
        {
            // With no video overlay, the run is simply finished. Otherwise the recorder is stopped
            // and finalized, and finishCallback receives the result.
            RunLauncher.finishRun(app, runId);
        }
        else
        {
            finishCallback = createFinishCallback(andReview);
            RunLauncher.stopAndFinalize(
                    app,
                    null,
                    finishCallback,
                    runId);
        }

        // Unmute the microphone.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);
        // Copied to a local because onDestroyView sets trackDrawer to null while the render may
        // still be running.
        final TrackRecorder recorder = trackDrawer;
        stopFuture = Executors
                .newSingleThreadExecutor()
                .submit(() -> {
                    recorder.renderRunBitmap(app, runId, false, true);
                    stopFuture = null;
                });

        // Show the finishing-up view.
        mFinishingUpView.setVisibility(View.VISIBLE);
        stopRunnable = createStopRunnable(andReview);
        // Only the path without video schedules the switch here, 150 ms later; with video, the
        // runnable is only kept in stopRunnable.
        if (videoPref == 0)
        {
            handler.postDelayed(stopRunnable, finishDelayMs);
        }
    }

    private void updateRecordIcon(boolean active)
    {
        if (!active)
        {
            mRecord.setImageDrawable(getResources().getDrawable(R.drawable.hmi_ic_record_statelist, null));
        }
        else
        {
            mRecord.setImageDrawable(getResources().getDrawable(R.drawable.hmi_ic_stop_statelist, null));
        }
    }

    /**
     * Needs googleMap to be non-null, which both callers ensure. Draws the start line twice, as a
     * 20 m ground overlay and as a flat marker, both at z-index 3 between the track line and the
     * car.
     */
    private void showStartMarker()
    {
        // Ground overlay for start line.
        if (startPosition == null) {
            startPosition = currentLocation;
            startBearing = lastLocation.getBearingE6();
        }
        GroundOverlayOptions overlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .image(BitmapDescriptorFactory
                        .fromResource(R.drawable.hmi_drag_startline))
                .clickable(false)
                .bearing(startBearing / 1e6f)
                .position(startPosition, 20)
                .zIndex(3.0f);
        // The overlay width in GroundOverlayOptions.position is in metres, so the line scales with
        // zoom, while the marker keeps its screen size.
        startOverlay = googleMap.addGroundOverlay(overlayOptions);

        // Marker for the start line.
        BitmapFactory.Options positionMarkerOptions = new BitmapFactory.Options();
        positionMarkerOptions.inSampleSize = 1;
        MarkerOptions markerOptions = new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.hmi_drag_startline))
                .draggable(false)
                .rotation(startBearing / 1e6f)
                .position(startPosition)
                .anchor(0.5f, 0.5f)
                .visible(true)
                .zIndex(3.0f);
        startMarker = googleMap.addMarker(markerOptions);
        // The camera listener receives the fragment, and setOverlayVisible below switches between
        // the marker and the overlay.
        googleMap.setOnCameraChangeListener(new RunModeCameraChangeListener(this));
    }

    private void startRecording()
    {
        // The result receiver posts on the fragment's main-thread handler, so the ready listener
        // runs on the UI thread.
        RunResultReceiver recorderReceiver = new RunResultReceiver(handler, new RunModeReadyListener(this));
        runId = RunLauncher.createDefaultRun(getContext(), recorderReceiver);

        // Remember where the run starts.
        if (currentLocation.latitude != 0 && currentLocation.longitude != 0)
        {
            startPosition = currentLocation;
            startBearing = lastLocation.getBearingE6();
        }

        // Draw the start bitmap on the map.
        if (null != googleMap)
        {
            showStartMarker();
            initialCameraPending = false;
        }
        else
        {
            initialCameraPending = true;
        }

        // The button stays disabled after starting; this class enables it again only in
        // onCameraStateChanged while not recording.
        mRecord.setEnabled(false);
        updateRecordIcon(true);
        isRecording = true;
    }

    /**
     * @return True if the position changed.
     */
    final boolean updateCarPosition()
    {
        LocationDataHolder location = vendorExtensionManager.getLocationHolder();
        if (location == null || location.equals(lastLocation))
        {
            return false;
        }

        lastLocation = location;
        currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        carMarker.setPosition(currentLocation);
        carMarker.setRotation((float) (lastLocation.getBearingE6() / 1e6));
        return true;
    }

    /**
     * Moves the marker and, if camera following is on, animates the camera to it over 200 ms at
     * the stored zoom level.
     */
    final boolean followCarPosition()
    {
        boolean positionChanged = updateCarPosition();
        if (positionChanged && followCamera)
        {
            googleMap
                    .animateCamera(
                            CameraUpdateFactory.newLatLngZoom(currentLocation, zoomLevel),
                            cameraAnimationMs,
                            null);
        }
        return positionChanged;
    }

    private void zoomMapToLevel()
    {
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    public static ProjectedRunModeFragment newInstance()
    {
        return withArguments(new Bundle());
    }

    /**
     * Any state code, whatever its value, replaces this screen with the camera failure fragment.
     */
    @Override
    public void onStateCode(int state)
    {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, ProjectedCameraFailureFragment.newInstance())
                .commit();
    }

    /**
     * Called after onStart registers for services that were missing. The listener rule is the same
     * as in onStart: none during auto-start or an active recording.
     */
    @Override
    public void onRecorderServiceBound(FPVRecorderService bindRecorder)
    {
        recorderService = bindRecorder;
        if (recorderService != null && !autoStart && !isRecording)
        {
            recorderService.setListener(this);
        }
    }

    @Override
    public void onVendorServiceBound(VendorExtensionManagerService bindVendor)
    {
        vendorExtensionManager = bindVendor;
    }

    @Override
    public void onCameraStateChanged(final boolean enabled)
    {
        if (!isRecording)
        {
            // The enabled change is posted to the main-looper handler, and the null check covers
            // views that were unbound before it runs.
            handler.post(() -> {
                if (null != mRecord)
                {
                    mRecord.setEnabled(enabled);
                }
            });
        }
    }

    /**
     * Shows the start marker and hides the start overlay, or the reverse.
     * @param visible True to show the marker and hide the overlay.
     */
    public void setOverlayVisible(boolean visible)
    {
        if (null != startMarker)
        {
            startMarker.setVisible(visible);
        }
        if (null != startOverlay)
        {
            startOverlay.setVisible(!visible);
        }
    }

    @Override
    public void refresh()
    {
        // Stops without review; unlike the record button, this path leaves isRecording and the
        // icon unchanged.
        if (isRecording)
        {
            stopRecording(false);
        }
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        try
        {
            // The host must implement ProjectionCallbacks, or attaching fails with a message that
            // names the context.
            carListener = (ProjectionCallbacks) getHost();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString()
                    + " must implement ProjectionCallbacks");
        }
    }

    public void onClick_locate(View v)
    {
        if (null != googleMap && null != currentLocation)
        {
            // Reads the live zoom first so that a pinch zoom by the user is kept when re-centring.
            zoomLevel = googleMap.getCameraPosition().zoom;
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            currentLocation, zoomLevel
                    ),
                    cameraAnimationMs,
                    null);
        }
        followCamera = true;
    }

    public void onClick_recordButton(View v)
    {
        // Ignore taps within a second of the last one.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
        {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (isRecording)
        {
            // The flag is cleared before stopRecording so that onCameraStateChanged callbacks
            // arriving during the stop may enable the button.
            isRecording = false;
            stopRecording(true);
            updateRecordIcon(isRecording);
        }
        else
        {
            startRecording();
        }
    }

    public void onClick_zoomIn(View v)
    {
        // Clamped to the map's 1 to 18 zoom range set in setupMap. Example: a zoom of 17.6 plus 1
        // gives 18.
        zoomLevel = Math.min(18.0f, googleMap.getCameraPosition().zoom + 1.0f);
        zoomMapToLevel();
    }

    public void onClick_zoomOut(View v)
    {
        zoomLevel = Math.max(1.0f, googleMap.getCameraPosition().zoom - 1.0f);
        zoomMapToLevel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        host = (ProjectionActivity) getHost();
        // pathPoints is created under the same lock that the background task and onDestroyView
        // use.
        synchronized (recentPath)
        {
            pathPoints = new LinkedList<>();
        }

        // Restore the fragment's state.
        if (savedInstanceState != null)
        {
            videoPref = getArguments() != null ? getArguments().getInt("video_pref", 0) : 0;
            runId = savedInstanceState.getLong("run_id");
            zoomLevel = savedInstanceState.getFloat("zoom_level");
            isRecording = savedInstanceState.getBoolean("is_recording");
            double lat = savedInstanceState.getDouble("start_lat");
            double lon = savedInstanceState.getDouble("start_lon");
            startPosition = new LatLng(lat, lon);
            startBearing = savedInstanceState.getInt("start_bearing");
        }
        else if (getArguments() != null)
        {
            autoStart = getArguments().getBoolean("auto_start", false);
            runId = getArguments().getLong("run_id", -1L);
            isRecording = getArguments().getBoolean("is_recording", false);
            zoomLevel = getArguments().getFloat("zoom_level", 17.0f);
            videoPref = getArguments().getInt("video_pref", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_projected_run_mode_touring, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Stop following the car once the user touches the map.
        mMapCoverTransparent.setOnTouchListener((v, event) -> {
            followCamera = false;
            return false;
        });

        // Recovering the instance state
        Bundle mapState = null;
        if (savedInstanceState != null)
        {
            // Current values are the defaults here, so a bundle without these keys keeps what
            // onCreate restored.
            isRecording = savedInstanceState.getBoolean("is_recording", isRecording);
            zoomLevel = savedInstanceState.getFloat("zoom_level", zoomLevel);
            mapState = savedInstanceState.getBundle("map_bundle");
            double lat = savedInstanceState.getDouble("start_lat");
            double lon = savedInstanceState.getDouble("start_lon");
            startPosition = new LatLng(lat, lon);
            startBearing = savedInstanceState.getInt("start_bearing");
        }

        // Map.
        vendorExtensionManager = host.getVendorService();
        carListener = (ProjectionCallbacks) getHost();
        // MapView.onCreate must run before getMapAsync; the map arrives later in onMapReady, so
        // googleMap may still be null in onResume.
        mMapView.onCreate(mapState);
        mMapView.getMapAsync(this);

        // Distance labels.
        DistanceUnits distanceState = new DistanceUnits(getContext());
        String distanceUnitsPreference = distanceState.getUnitPreference();
        // Any unit setting other than the exact string "Imperial(Mile)" switches the label to
        // kilometres.
        if (!distanceUnitsPreference.equals("Imperial(Mile)"))
        {
            mDistanceLabel.setText(getString(R.string.kilometers));
            mDistanceLabelKilometersSpacer.setVisibility(View.VISIBLE);
            mDistanceLabelMilesSpacer.setVisibility(View.GONE);
        }

        // Track drawing.
        trackDrawer = new TrackRecorder(mGeneratedTrackView);
        // The handler is created here, before onResume posts the timer and before startRecording
        // uses it.
        handler = new Handler(getContext().getMainLooper());
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        host = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The host is told that projection is off before carListener is dropped.
        carListener.setProjectionActive(false);
        carListener = null;
        if (googleMap != null)
        {
            googleMap.clear();
            googleMap = null;
        }
        if (startMarker != null)
        {
            startMarker = null;
        }
        if (mMapView != null)
        {
            mMapView.onDestroy();
        }
        trackDrawer = null;
        handler = null;
        unbinder.unbind();
        synchronized (recentPath)
        {
            // Nulling pathPoints under the lock makes a pending PolylineUpdateTask drop its points
            // instead of using a dead map.
            pathPoints = null;
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if (mMapView != null)
        {
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        setupMap(this.googleMap);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Service and refresh listeners are removed so that callbacks stop reaching a paused
        // fragment; onStart and onResume register them again.
        host.removeServiceListener(this);
        host.setRefreshListener(null);
        if (mMapView != null)
        {
            mMapView.onPause();
        }
        if (null != pathTask)
        {
            // Cancelling with interruption also stops onPostExecute from updating the map line.
            pathTask.cancel(true);
            pathTask = null;
        }
        raceState = null;
        handler.removeCallbacks(timerRunnable);
        mFinishingUpView.setVisibility(View.GONE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //  Vehicle communication.
        carListener.refreshVendorState();
        // The host is told whether a recording is active, so projection stays on only while
        // recording.
        carListener.setProjectionActive(isRecording);
        host.setRefreshListener(this);
        updateRecordIcon(isRecording);

        // autoStart is cleared before starting so that a later resume does not start another run.
        if (autoStart)
        {
            autoStart = false;
            startRecording();
        }
        else if (!isRecording && videoPref != 0)
        {
            mRecord.setEnabled(false);
            RunLauncher.startPreview(getContext());
        }

        if (mMapView != null)
        {
            mMapView.onResume();
            // The stored track is reloaded on every resume, capped at the same 225 points that
            // PolylineUpdateTask keeps.
            loadTrackPath(225);
        }
        handler.post(timerRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_recording", isRecording);
        outState.putFloat("zoom_level", zoomLevel);
        outState.putLong("run_id", runId);

        if (mMapView != null)
        {
            Bundle mapState = new Bundle();
            mMapView.onSaveInstanceState(mapState);

            outState.putBundle("map_bundle", mapState);
        }

        // The start coordinates are saved only when set, while the bearing is always saved.
        if (null != startPosition)
        {
            outState.putDouble("start_lat", startPosition.latitude);
            outState.putDouble("start_lon", startPosition.longitude);
        }
        outState.putInt("start_bearing", startBearing);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //  Vehicle communication.
        recorderService = host.getRecorderService();
        vendorExtensionManager = host.getVendorService();
        // If either service is not available yet, the fragment waits for onRecorderServiceBound
        // and onVendorServiceBound.
        if (recorderService == null || vendorExtensionManager == null)
        {
            host.addServiceListener(this);
        }

        if (recorderService != null && !autoStart && !isRecording)
        {
            recorderService.setListener(this);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (recorderService != null)
        {
            // The recorder listener is detached before the service reference is dropped, so the
            // service no longer calls this fragment.
            recorderService.setListener(null);
        }
        recorderService = null;

        vendorExtensionManager = null;
    }
}
