/*
 * Runs the projected track-mode screen for one track. The track row is loaded by id in onCreate,
 * the views are bound in onCreateView, and once the map is ready it gets the racing line, the
 * start and finish lines, the best-lap reference line and the ghost and car markers. The toggle
 * button creates a run through RunLauncher or finishes it. Finishing either shows a finishing
 * overlay or switches to the review fragment. Lap and service callbacks can arrive off the main
 * thread, so UI work is posted to a main-looper handler. A poll task is posted in onResume and
 * removed in onPause.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.melbevan.performance.android.experience.services.racestate.TrackModeDriver;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.melbevan.performance.android.experience.video.RaceCarGapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class ProjectedRunModeTrackFragment extends Fragment implements OnMapReadyCallback,
    LapCalculationEngine.LapListener, FPVRecorderService.RecorderListener,
    ProjectionActivity.ServiceListener, ProjectionActivity.MenuRefreshListener {

  /**
   * Log tag for the location-permission warning and the invalid-track-id message.
   */
  private static final String COMPONENT_NAME = "PrjctdRunModeTrckFrgmnt";
  /**
   * Keys 71 to 74 are written in onSaveInstanceState and read back in onCreateView. Keys 75 to 77
   * are argument keys set by newInstance and read in onCreate.
   */
  private static final String KEY_RUN_ID = "run_id";
  private static final String KEY_IS_RECORDING = "is_recording";
  private static final String KEY_ZOOM_LEVEL = "zoom_level";
  private static final String KEY_SEEK_TO_LOCATION = "seek_to_location";
  private static final String KEY_TRACK_ID = "track_id";
  private static final String KEY_AUTO_START = "auto_start";
  private static final String KEY_VIDEO_PREF = "video_pref";
  /**
   * Returned by ButterKnife.bind in onCreateView and released at the end of onDestroyView.
   */
  private Unbinder unbinder;

  @BindView(R.id.map_view) MapView mMapView;
  @BindView(R.id.gap_chart) RaceCarGapView mGapView;

  @BindView(R.id.gap_time_text) TextView mGapTimeText;
  @BindView(R.id.gap_time_background) RelativeLayout mGapTimeBackground;

  @BindView(R.id.gps_lock_button) ImageButton mGpsLockButton;
  @BindView(R.id.toggle_button) ImageButton mToggleButton;
  @BindView(R.id.zoom_in_button) View mZoomInButton;
  @BindView(R.id.zoom_out_button) View mZoomOutButton;
  @BindView(R.id.finishing_up_view) FrameLayout mFinishingUpView;
  @BindView(R.id.map_cover_transparent) View mMapCoverTransparentView;
  @BindView(R.id.lap_number) TextView mLapNumberDisplay;

  @BindView(R.id.run_timer) TextView mRunTimer;

  @BindView(R.id.last_lap_text) TextView mLastLapText;
  @BindView(R.id.best_lap_text) TextView mBestLapText;

  @BindView(R.id.track_name_text) TextView mTrackNameText;

  /**
   * Each of the start and finish lines is drawn twice: once as a ground overlay sized in metres
   * and once as a marker with the same image. setOverlaysVisible shows only one of each pair, and
   * the markers start hidden.
   */
  private GroundOverlay finishLineOverlay;
  private Marker finishLineMarker;
  private GroundOverlay startLineOverlay;
  private Marker startLineMarker;
  Marker ghostMarker;
  private Marker currentMarker;
  private Polyline sessionPolyline;
  private Polyline racingLinePolyline;
  /**
   * Best-lap point at the ghost's current place, refreshed by updateGhost. It stays null until the
   * race session reports a point.
   */
  LocationDataHolder ghostLap;

  GoogleMap googleMap;
  /**
   * The host activity cast to ProjectionCallbacks. It is told whether projection is active when a
   * run starts, on resume and when the view is destroyed.
   */
  private ProjectionCallbacks carListener;

  private Context context;
  /**
   * Set to null by finishRun and onPause. While it is null, drawReferenceLine and updateGhost
   * return early, and setupMap creates the ghost marker hidden.
   */
  TrackModeDriver raceSession;
  private RunHolder runRecord;
  VendorExtensionManagerService vendorExtensionManager;
  private FPVRecorderService recorderService;
  private TrackMetadata trackRecord;
  Handler handler;
  ProjectionActivity host;
  RaceStateService raceStateService;

  /**
   * Set true by the GPS lock button and cleared by any touch on the transparent map cover. It is
   * saved across recreation.
   */
  boolean seekToLocation;
  boolean isRecording;
  /**
   * Becomes true when setLapNumber receives a lap above 0, and false when a lap completes or the
   * run finishes.
   */
  boolean lapStarted;
  /**
   * Static, so the value from the last setupMap call is shared by every instance of this fragment.
   */
  static double mapScale;
  /**
   * Kept within 1 to 18 by the zoom buttons and setupMap, matching the map's min and max zoom
   * preferences.
   */
  float zoomLevel;

  /**
   * 32,000,000 ns is 32 ms, the same as the starting refreshDelayMs.
   */
  private final long timeoutNanos = 32000000L;
  private final int retryLimit = 5;
  private final int frameRate = 35;
  int refreshDelayMs = 32;
  private final int maxRetryDelayMs = 200;
  /**
   * -1 means no run. loadRunRecord ignores any id of 0 or below.
   */
  long runId = -1L;
  long lastFrameNanos = System.nanoTime();
  private long trackId = -1;
  private int lapNumber = 0;
  /**
   * Time in elapsedRealtime milliseconds of the last accepted toggle press. It starts at 0, so any
   * press more than a second after boot is accepted.
   */
  private long lastToggleTime = 0;
  /**
   * Used once in onResume to start a run. While it is true, onStart and onRecorderServiceBound do
   * not register this fragment as the recorder listener.
   */
  private boolean autoStart = false;
  /**
   * When nonzero and no run is recording, onResume starts a preview and disables the toggle until
   * the camera reports it is available.
   */
  private int videoPref;
  /**
   * Placeholder position until updateCar gets a real one. The GPS lock button centres the camera
   * on it.
   */
  LatLng currentPosition = new LatLng(1.0, 1.0);
  private LatLng ghostPosition = new LatLng(1.0, 1.0);

  /**
   * Starts as an empty holder. updateCar compares new positions to it with equals, so the car
   * marker only moves when the vendor service reports a different position.
   */
  private LocationDataHolder lastCarPosition = new LocationDataHolder();

  Drawable greenBackground;
  Drawable redBackground;

  /**
   * Passed to RunLauncher.stopAndFinalize when a run with video overlay is finished for review.
   */
  FpvRecorderResultReceiver.FpvRecorderListener recorderListener = new TrackFinishedListener(this);

  /**
   * Posted 5 seconds after a video run is finalized. onDestroyView drops it along with all other
   * pending handler work.
   */
  final Runnable hideOverlayTask = new ReviewTrackResumeRunnable(this);

  /**
   * The video preference and auto-start flag go into the arguments. The one-argument variant omits
   * them, so onCreate falls back to defaults of false and 0.
   */
  public static ProjectedRunModeTrackFragment newInstance(long trackId, boolean shouldAutoStart, int videoPref) {
    final Bundle args = new Bundle();

    args.putLong(KEY_TRACK_ID, trackId);
    args.putInt(KEY_VIDEO_PREF, videoPref);
    args.putBoolean(KEY_AUTO_START, shouldAutoStart);
    return newInstance(args);
  }

  private static ProjectedRunModeTrackFragment newInstance(Bundle args) {
    ProjectedRunModeTrackFragment fragment = new ProjectedRunModeTrackFragment();
    fragment.setArguments(args);

    return fragment;
  }

  public static ProjectedRunModeTrackFragment newInstance(long trackId) {
    final Bundle args = new Bundle();
    args.putLong(KEY_TRACK_ID, trackId);

    return newInstance(args);
  }

  /**
   * Clears the recording state and unmutes the microphone, then reads the saved video-overlay
   * preference; the videoPref argument is not used here. If that preference is nonzero and review
   * is wanted, the run is finalized with the recorder listener, the finishing overlay is shown,
   * hideOverlayTask is scheduled and the method returns without navigating. Otherwise the run is
   * finished directly and, if shouldReview is true, the review fragment replaces this one.
   * refresh() passes false, which finishes the run without navigating.
   */
  private void finishRun(boolean shouldReview) {
    isRecording = false;

    // After this, updateGhost and drawReferenceLine do nothing until a session is set again.
    raceSession = null;
    lapStarted = false;
    final AudioManager audioManager = (AudioManager)getContext()
        .getSystemService(Context.AUDIO_SERVICE);
    audioManager.setMicrophoneMute(false);
    final int currentVideoPref = PreferenceManager.getDefaultSharedPreferences(getContext())
        .getInt("pref_default_video_overlay", 0);
    if(currentVideoPref != 0 && shouldReview) {
      RunLauncher.stopAndFinalize(context, null, recorderListener, runId);
      mFinishingUpView.setVisibility(View.VISIBLE);
      handler.postDelayed(hideOverlayTask, 5000);
      return;
    }
    else {
      RunLauncher.finishRun(context, runId);
    }
    if (shouldReview) {
      getFragmentManager().beginTransaction()
          .replace(R.id.main_container,
              ProjectedRunReviewTrackFragment.newInstance(runId))
          .commit();
    }

  }

  /**
   * The run row is read without its image, turned into a RunHolder and then the database is
   * closed. A run id of 0 or below leaves runRecord unchanged.
   */
  private void loadRunRecord() {
    if (runId <= 0) {
      return;
    }
    final RunDbAdapter runDb = new RunDbAdapter(context);

    runDb.open();
    final Cursor cursor = runDb.queryRunByIdNoImage(runId);
    final RunHolder runHolder = RunHolder.fromCursor(cursor);
    runDb.close();
    runRecord = runHolder;
  }

  private void showStopIcon() {
    mToggleButton.setImageDrawable(
        getResources().getDrawable(R.drawable.hmi_ic_stop_statelist,null));
  }

  /**
   * A lap of 0 sets the display but leaves lapStarted as it is. Lap callbacks post this call to
   * the handler so the TextView is updated on the main thread.
   */
  final void setLapNumber(int lap, long startNanos) {
    if (lap > 0) {
      lapStarted = true;
    }
    lapNumber = lap;
    mLapNumberDisplay.setText(String.valueOf(lapNumber));
  }

  /**
   * The line is centred on the midpoint of points A and B. Its length is the A-to-B distance in
   * metres from Location.distanceBetween. The angle in radians has pi added, is converted to
   * degrees and negated: an angle of 0 gives -180 degrees and pi/2 gives -270 degrees.
   */
  private void addFinishLine() {
    final double avgLat = (trackRecord.getFinishPointA().latitude + trackRecord.getFinishPointB().latitude) / 2;
    final double avgLon =
      (trackRecord.getFinishPointA().longitude + trackRecord.getFinishPointB().longitude) / 2;

    final float[] result = new float[3];

    Location.distanceBetween(
        trackRecord.getFinishPointA().latitude,
        trackRecord.getFinishPointA().longitude,
        trackRecord.getFinishPointB().latitude,
        trackRecord.getFinishPointB().longitude,
        result);

    // For example, points 8 m apart give a 5 m wide image, and points 25 m apart give a 10 m wide
    // one.
    final float width = result[0] < 10 ? 5f : 10f;

    GroundOverlayOptions finishO = new GroundOverlayOptions()
        .anchor(0.5f, 0.5f)
        .image(BitmapDescriptorFactory
            .fromResource(R.drawable.hmi_drag_finishline_vertical))
        .clickable(false)
        .bearing( (float)-(180 * (trackRecord.getFinishLineAngle() + Math.PI) / Math.PI) )
        .position(
          new LatLng(avgLat,avgLon),
            width,
            result[0])
        .zIndex(3.0f);

    finishLineOverlay = googleMap.addGroundOverlay(finishO);

    MarkerOptions finishM = new MarkerOptions()
        .anchor(0.5f, 0.5f)
        .rotation((float)-(180 * (trackRecord.getFinishLineAngle() + Math.PI) / Math.PI))
        .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.hmi_drag_finishline_vertical))
        .position(new LatLng(avgLat,avgLon))
        .zIndex(3.0f);

    finishLineMarker = googleMap.addMarker(finishM);
    // The ground overlay stays visible and its marker twin is hidden until
    // setOverlaysVisible(true) is called.
    finishLineMarker.setVisible(false);
  }

  /**
   * Runs once per map from onMapReady. The best-lap line is drawn first. The racing line must be
   * added before the bounds loop, because the bounds come from its points, and
   * LatLngBounds.Builder.build throws if no point was included. The camera is fitted to the
   * bounds, shifted sideways, and then zoomed to at most 18.
   */
  private void setupMap()
  {
    MapStyler.applyStyle(getContext(), googleMap);
    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

    googleMap.setIndoorEnabled(false);
    googleMap.setTrafficEnabled(false);
    googleMap.setBuildingsEnabled(false);
    googleMap.getUiSettings().setAllGesturesEnabled(true);
    googleMap.getUiSettings().setTiltGesturesEnabled(false);
    googleMap.getUiSettings().setRotateGesturesEnabled(false);
    googleMap.getUiSettings().setMapToolbarEnabled(false);
    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    googleMap.getUiSettings().setZoomControlsEnabled(false);
    googleMap.setMinZoomPreference(1);
    googleMap.setMaxZoomPreference(18);

    // The same padding goes on the left and right, so the map content stays clear of the side
    // buttons and stays centred.
    int rightPadding = (int)getResources().getDimension(R.dimen.standard_padding) +
        (int)getResources().getDimension(R.dimen.map_button_width);
    googleMap.setPadding(rightPadding, 0, rightPadding, 0);

    // setMyLocationEnabled can throw SecurityException when location permission is missing. That
    // case is logged and setup continues.
    try {
      googleMap.setMyLocationEnabled(false);
    } catch (SecurityException e) {
      Log.w(COMPONENT_NAME, "GPS permission not available...", e);
    }

    drawReferenceLine();

    PolylineOptions racingLineO = MapPolylineBuilder.buildPointPolyline(context, trackId);

    racingLineO
        .color(Color.WHITE)
        .clickable(false)
        .zIndex(1.0f);
    racingLinePolyline = googleMap.addPolyline(racingLineO);

    // Initial marker position until real locations arrive
    final LatLng somewhere = new LatLng(42.293816, -83.231701);

    // The ghost starts visible only if a session exists and already has a best lap.
    final boolean ghostVisible = null != raceSession &&
        null != raceSession.getTrackSession().getBestLap();

    MarkerOptions ghostO = new MarkerOptions()
        .flat(true)
        .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.hmi_marker_ghost_nodpi))
        .draggable(false)
        .anchor(0.5f, 0.5f)
        .position(somewhere)
        .visible(ghostVisible)
        .zIndex(5.0f);

    ghostMarker = googleMap.addMarker(ghostO);

    // A separate start line is only drawn when it differs from the finish line
    if (!trackRecord.isStartFinishSame()) {
      addStartLine();
    }
    addFinishLine();

    MarkerOptions currentO = new MarkerOptions()
        .flat(true)
        .icon(BitmapDescriptorFactory
            .fromResource(R.drawable.hmi_current_mini_nodpi))
        .draggable(false)
        .anchor(0.5f, 0.5f)
        .position(somewhere)
        .zIndex(4.0f);

    currentMarker = googleMap.addMarker(currentO);

    // newLatLngBounds takes its padding in pixels. The 56 dp shift is converted to pixels for the
    // current display before scrolling horizontally.
    final int mapPadding = 72;
    final int dpScroll = 56;
    final LatLngBounds.Builder racingLineBounds = LatLngBounds.builder();

    for (LatLng point : racingLinePolyline.getPoints()) {
      racingLineBounds.include(point);
    }

    final LatLngBounds bounds = racingLineBounds.build();
    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,mapPadding));
    googleMap.moveCamera(CameraUpdateFactory.scrollBy(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dpScroll,
        getResources().getDisplayMetrics()),0f));

    // Capped at 18 so the zoom buttons start within their range. For example, a fitted zoom of
    // 18.4 becomes 18.
    zoomLevel = Math.min(18, googleMap.getCameraPosition().zoom);
    zoomCamera();

    mZoomOutButton.setEnabled(true);
    mZoomInButton.setEnabled(true);
    mGpsLockButton.setEnabled(true);

    // Set after the camera has moved, so it reflects the fitted view.
    mapScale = RouteMarkers.zoomForTrack(trackRecord, googleMap);
    googleMap.setOnCameraChangeListener(
        new ZoomThresholdCameraChangeListener(this)
    );
  }

  /**
   * Works like addFinishLine but uses the start points, the start angle and the start image. It is
   * called only when the start and finish lines differ, so startLineOverlay and startLineMarker
   * can stay null.
   */
  private void addStartLine() {
    final double avgLat = (trackRecord.getStartPointA().latitude + trackRecord.getStartPointB().latitude) / 2;
    final double avgLon =
        (trackRecord.getStartPointA().longitude + trackRecord.getStartPointB().longitude) / 2;

    final float[] result = new float[3];

    Location.distanceBetween(
        trackRecord.getStartPointA().latitude,
        trackRecord.getStartPointA().longitude,
        trackRecord.getStartPointB().latitude,
        trackRecord.getStartPointB().longitude,
        result);

    final float width = result[0] < 10 ? 5f : 10f;

    GroundOverlayOptions startO = new GroundOverlayOptions()
        .anchor(0.5f, 0.5f)
        .image(BitmapDescriptorFactory
            .fromResource(R.drawable.hmi_drag_startline_vertical))
        .clickable(false)
        .bearing( (float)-(180 * (trackRecord.getStartLineAngle() + Math.PI) / Math.PI) )
        .position(
          new LatLng(avgLat,avgLon),
            width,
            result[0])
        .zIndex(3.0f);

    startLineOverlay = googleMap.addGroundOverlay(startO);

    MarkerOptions startM = new MarkerOptions()
    .anchor(0.5f, 0.5f)
    .rotation((float)-(180 * (trackRecord.getStartLineAngle() + Math.PI) / Math.PI))
    .icon(BitmapDescriptorFactory
        .fromResource(R.drawable.hmi_drag_startline_vertical))
    .position(new LatLng(avgLat,avgLon))
    .zIndex(3.0f);

    startLineMarker = googleMap.addMarker(startM);
    startLineMarker.setVisible(false);
  }

  /**
   * runId must be assigned before loadRunRecord, which ignores ids of 0 or below. carListener is
   * then told that projection is active.
   */
  private void startRun() {
    runId = RunLauncher.createDefaultRun(context,null);
    loadRunRecord();
    isRecording = true;
    carListener.setProjectionActive(isRecording);
    showStopIcon();

  }

  /**
   * Shows the session's best lap time and line. If the point cursor is null or empty, the options
   * stay empty, so a new line is added with no points or an existing one is cleared. The first
   * call creates the magenta line and later calls only replace its points.
   */
  final void drawReferenceLine() {
    if (null == raceSession) {
      return;
    }

    final LapData bestLap = raceSession.getTrackSession().getBestLap();

    if (bestLap != null) {
      final String bestLapText = DisplayFormatter.formatElapsedTime(bestLap.getDurationMicros());

      mBestLapText.setText(bestLapText);

      final Cursor pointCursor = raceSession.getTrackSession().openBestLapCursor();
      PolylineOptions sessionPolylineO = new PolylineOptions();

      if (pointCursor != null) {
        if (pointCursor.getCount() > 0) {
          sessionPolylineO = MapPolylineBuilder.buildPolylineFromCursor(pointCursor);
          sessionPolylineO.zIndex(2.0f);
        }
        pointCursor.close();
      }

      if (null == sessionPolyline) {
        sessionPolylineO.color(Color.MAGENTA);
        sessionPolylineO.clickable(false);
        sessionPolyline = googleMap.addPolyline(sessionPolylineO);
      } else {
        sessionPolyline.setPoints(sessionPolylineO.getPoints());
      }
    }
  }

  /**
   * Bearings are stored in millionths of a degree: 90,000,000 becomes a rotation of 90 degrees.
   */
  final void updateGhost() {
    if (null == raceSession) {
      return;
    }
    ghostLap = raceSession.getTrackSession().getCurrentPoint();

    if (null != ghostLap) {
      ghostPosition = raceSession.getTrackSession().getCurrentLatLng();
      ghostMarker.setVisible(true);
      ghostMarker.setPosition(ghostPosition);
      ghostMarker.setRotation((float)(ghostLap.getBearingE6() / 1E6));
    }
  }

  /**
   * Returns true only when the vendor service reports a position that is not equal to the previous
   * one. vendorExtensionManager must be set; onStart and onVendorServiceBound set it and onStop
   * clears it.
   */
  final boolean updateCar() {
    final LocationDataHolder currentCarPosition = vendorExtensionManager.getLocationHolder();
    if (null != currentCarPosition && !currentCarPosition.equals(lastCarPosition)) {
      lastCarPosition = currentCarPosition;
      currentPosition =
          new LatLng(lastCarPosition.getLatitude(), lastCarPosition.getLongitude());
      currentMarker.setPosition(currentPosition);
      currentMarker.setRotation((float)(lastCarPosition.getBearingE6() / 1E6));
      return true;
    }

    return false;
  }

  /**
   * Animates to zoomLevel and keeps the current camera target.
   */
  private void zoomCamera() {
    googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
  }

  /**
   * Any state code replaces this screen with the camera failure fragment; the code's value is not
   * checked.
   */
  @Override
  public void onStateCode(int stateCode) {
    getFragmentManager().beginTransaction()
        .replace(R.id.main_container,
            ProjectedCameraFailureFragment.newInstance())
        .commit();
  }

  @Override
  public void onLapStarted(int lap, long whenNanos) {
    // Lap events are posted to the main-looper handler, because setLapNumber changes a view.
    handler.post(() -> setLapNumber(lap, whenNanos));
  }

  @Override
  public void onRecorderServiceBound(FPVRecorderService service) {
    recorderService = service;
    // Same condition as in onStart: this fragment becomes the recorder listener only when it is
    // not about to auto-start and not already recording.
    if(null != recorderService && !autoStart && !isRecording) {
      recorderService.setListener(this);
    }
  }

  @Override
  public void onVendorServiceBound(VendorExtensionManagerService service) {
    vendorExtensionManager = service;
  }

  @Override
  public void onCameraStateChanged(boolean available) {
      // While recording, camera changes leave the toggle as it is, so the run can still be
      // stopped.
      if(!isRecording){
        handler.post(() -> mToggleButton.setEnabled(available));
      }
  }

  @Override
  public void onLapCompleted(long millis) {
    // Cleared at once on the calling thread. The text and map updates are posted to the main
    // handler.
    lapStarted = false;
    handler.post(() -> {
      mGapTimeText.setText(R.string.time_00_00_000);
      mLastLapText.setText(DisplayFormatter.formatElapsedTime(millis));
      updateGhost();
      drawReferenceLine();
    });
  }

  /**
   * true shows the line markers and hides the ground overlays, and false does the reverse. The
   * null checks cover the time before the map is ready and tracks with no separate start line.
   */
  public void setOverlaysVisible(boolean visible) {
    if (startLineMarker != null) {
      startLineMarker.setVisible(visible);
    }
    if (finishLineMarker != null) {
      finishLineMarker.setVisible(visible);
    }
    if (startLineOverlay != null) {
      startLineOverlay.setVisible(!visible);
    }
    if (finishLineOverlay != null) {
      finishLineOverlay.setVisible(!visible);
    }
  }

  @Override
  public void refresh() {
    // Called as the host's refresh listener. An active run is finished without opening the review
    // screen.
    if (isRecording) {
      finishRun(false);
    }
  }

  /**
   * Posted 1 ms after each onResume and removed in onPause, so it only runs while the fragment is
   * resumed.
   */
  private Runnable pollTask = new ProjectedRunModeTrackRefresher(this);

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A host that is not ProjectionCallbacks fails here, with the context named in the exception
      // message.
      carListener = (ProjectionCallbacks) getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement ProjectionCallbacks");
    }
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.gps_lock_button) public void onClick_gpsLock() {
    // The current zoom is kept and the camera jumps to the car's last position. Setting
    // seekToLocation marks the camera as following the car.
    zoomLevel = googleMap.getCameraPosition().zoom;
    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoomLevel));
    seekToLocation = true;
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.toggle_button) public void onClick_toggleButton(View v) {
    // Ignore presses that follow the previous one within a second
    if (SystemClock.elapsedRealtime() - lastToggleTime < 1000){
      return;
    } else {
      lastToggleTime = SystemClock.elapsedRealtime();
      // The same button stops a recording run with review or starts a new one.
      if (isRecording) {
        finishRun(true);
      } else {
        startRun();
      }
    }
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.zoom_in_button) public void onClick_zoomIn() {
    // For example, 17.5 goes to 18, and 18 stays at 18. Zoom out likewise stops at 1.
    zoomLevel = Math.min(18f, zoomLevel + 1);
    zoomCamera();
  }

  @SuppressWarnings("unused")
  @OnClick(R.id.zoom_out_button) public void onClick_zoomOut() {
    zoomLevel = Math.max(1f, zoomLevel - 1);
    zoomCamera();
  }

  /**
   * The host must be a ProjectionActivity, or the cast throws. An id with no matching row leaves
   * trackId at -1 and trackRecord null. An id of 0 or below never queries the database, so
   * trackRecord also stays null.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    host = (ProjectionActivity)getHost();
    context = getContext();
    vendorExtensionManager = host.getVendorService();

    trackId = -1;

    if (getArguments() != null) {
      trackId = getArguments().getLong(KEY_TRACK_ID);
      autoStart = getArguments().getBoolean(KEY_AUTO_START, false);
      videoPref = getArguments().getInt(KEY_VIDEO_PREF, 0);
    }

    final TrackMetadataDbAdapter trackDb = new TrackMetadataDbAdapter(context);
    trackDb.open();
    if (trackId > 0) {
      final Cursor cursor = trackDb.querySummaryById(trackId);

      if (cursor.getCount() > 0) {
        trackRecord = TrackMetadata.fromCursor(cursor);
      } else {
        Log.wtf(COMPONENT_NAME,"Provided TrackID invalid!  Invalid fragment behavior expected!");
        trackId = -1;
        trackRecord = null;
      }
      cursor.close();
    }
    trackDb.close();

    // Loaded once per fragment, separate from the view lifecycle.
    greenBackground = context.getDrawable(R.drawable.item_bg_green_full_opaque);
    redBackground = context.getDrawable(R.drawable.item_bg_red_full_opaque);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // The host refreshes its vendor state before the layout is inflated.
    host.refreshVendorState();
    View rootView = inflater.inflate(
            R.layout.fragment_projected_run_mode_track, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    // trackRecord has to be loaded by onCreate before this point.
    mTrackNameText.setText(trackRecord.getName());

    mMapView.onCreate(savedInstanceState);
    // Returning false lets the touch reach the map, while any touch stops the camera from
    // following the car.
    mMapCoverTransparentView.setOnTouchListener((view, motionEvent) -> {
      seekToLocation = false;
      return false;
    });

    mGapTimeText.setText(R.string.start);
    // Posted UI work, pollTask and hideOverlayTask all run on this main-looper handler.
    handler = new Handler(context.getMainLooper());
    carListener = (ProjectionCallbacks) getHost();

    // After recreation, the run id, recording flag, zoom and follow mode are restored, and the run
    // row is reloaded from the database.
    if (null != savedInstanceState) {
      runId = savedInstanceState.getLong(KEY_RUN_ID);
      loadRunRecord();
      isRecording = savedInstanceState.getBoolean(KEY_IS_RECORDING);
      zoomLevel = savedInstanceState.getFloat(KEY_ZOOM_LEVEL);
      seekToLocation = savedInstanceState.getBoolean(KEY_SEEK_TO_LOCATION);
    } else {
      // A fresh start: no run, zoom 12, and a reset gap chart with a half gap max of 20.
      runId = -1;
      isRecording = false;
      zoomLevel = 12f;
      seekToLocation = false;
      mGapView.setALeadsB(0);
      mGapView.setHalfGapMax(20F);
      lapStarted = false;
      mLapNumberDisplay.setText(String.valueOf(0));
    }

    if (isRecording) {
      showStopIcon();
    }

    final LapDataDbAdapter lapDb = new LapDataDbAdapter(context);
    lapDb.open();
    // The track's fastest stored lap. drawReferenceLine later replaces this text with the session
    // best lap once a session exists.
    final LapData bestLap = lapDb.fastestLapForTrack(trackId);
    if (bestLap != null) {
      final String bestLapText = DisplayFormatter.formatElapsedTime(bestLap.getDurationMicros());
      mBestLapText.setText(bestLapText);
    } else {
      mBestLapText.setText(getString(R.string.min_sec_mil_dash));
    }
    lapDb.close();

    return rootView;
  }

  @Override public void onDestroy() {
    super.onDestroy();
    host = null;
    context = null;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Pending callbacks are removed before the handler is dropped, so hideOverlayTask and pollTask
    // cannot touch unbound views. Map objects are cleared next and the views are unbound last.
    carListener.setProjectionActive(false);
    carListener = null;
    handler.removeCallbacksAndMessages(null);
    handler = null;

    if(null != mMapView) {
      mMapView.onDestroy();
    }

    if (null != googleMap){
      googleMap.clear();
      googleMap = null;
    }

    ghostMarker = null;
    sessionPolyline = null;
    racingLinePolyline = null;
    currentMarker = null;
    runRecord = null;
    unbinder.unbind();
    unbinder = null;
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
    if (null != mMapView) {
      mMapView.onLowMemory();
    }
  }

  @Override public void onMapReady(GoogleMap map) {
    // The map arrives asynchronously after onResume requests it, and only then is setupMap run.
    googleMap = map;
    setupMap();
  }

  @Override public void onPause() {
    super.onPause();
    if (null != mMapView) {
      mMapView.onPause();
    }
    // The host stops sending refreshes, lap events are detached and polling stops. The finishing
    // overlay is hidden as well.
    host.setRefreshListener(null);
    mToggleButton.setEnabled(false);
    if (null != raceSession) {
      raceSession.setLapListener(null);
      raceSession = null;
    }
    handler.removeCallbacks(pollTask);
    mFinishingUpView.setVisibility(View.GONE);
  }

  @Override public void onResume() {
    super.onResume();
    // Enabled first, then turned off again below while a preview starts; onCameraStateChanged
    // enables it again.
    mToggleButton.setEnabled(true);

    carListener.refreshVendorState();
    carListener.setProjectionActive(isRecording);

    host.setRefreshListener(this);

    // autoStart is cleared before startRun, so a later resume does not start a second run.
    if (autoStart) {
      autoStart = false;
      startRun();
    } else {
      if (!isRecording && videoPref != 0){
        mToggleButton.setEnabled(false);
        RunLauncher.startPreview(getContext());
      }
    }

    if (null != mMapView) {
      // A map is requested only when there is none, so setupMap is not repeated after a pause and
      // resume.
      if (null == googleMap) {
        mMapView.getMapAsync(this);
      }

      mMapView.onResume();
    }

    handler.postDelayed(pollTask, 1);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (null != mMapView) {
      mMapView.onSaveInstanceState(outState);
    }
    // Paired with the reads in onCreateView. trackId is not saved here, because it comes back from
    // the arguments.
    outState.putLong(KEY_RUN_ID, runId);
    outState.putBoolean(KEY_IS_RECORDING, isRecording);
    outState.putFloat(KEY_ZOOM_LEVEL, zoomLevel);
    outState.putBoolean(KEY_SEEK_TO_LOCATION, seekToLocation);
  }

  @Override
  public void onStart() {
    super.onStart();
    // If either service is not available yet, this fragment registers with the host and receives
    // it later through onRecorderServiceBound or onVendorServiceBound.
    vendorExtensionManager = host.getVendorService();
    recorderService = host.getRecorderService();
    if(null == recorderService || null == vendorExtensionManager) {
      host.addServiceListener(this);
    }
    if(null != recorderService && !autoStart && !isRecording) {
      recorderService.setListener(this);
    }
  }

  @Override
  public void onStop() {
    // The recorder listener is removed before the service reference is dropped. The vendor service
    // is cleared too, so updateCar must not run after this point.
    super.onStop();
    raceStateService = null;
    vendorExtensionManager = null;
    if (null != recorderService) {
      recorderService.setListener(null);
    }
    recorderService = null;
  }
}
