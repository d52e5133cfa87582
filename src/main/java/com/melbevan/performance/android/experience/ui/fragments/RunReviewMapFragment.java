/*
 * Replays a recorded run on a Google map, with a seek bar, play and pause controls, and either
 * live gauges for one run or side-by-side readouts for two compared laps. onCreate reads the run
 * ids and resume position from the arguments, then from saved state if there is any. onCreateView
 * binds the views, starts loading the map and starts a background load task; once the map and
 * route data are both ready, initRouteAndMarkers draws the route and places the markers. Playback
 * ticks are runnables posted on a main-looper handler after FRAME_DELAY_MS. The Extrapolator
 * clocks are replaced whenever play resumes, a seek lands or a comparison starts. onDestroyView
 * tears down the players, the map and the handler.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.services.racestate.DashboardState;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.LapRecord;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.melbevan.performance.android.experience.ui.utilities.RunReviewDialogs;
import com.melbevan.performance.android.experience.ui.utilities.ScreenUtils;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RunReviewMapFragment extends Fragment implements OnMapReadyCallback, RunComparisonConfigurationFragment.ReviewMapListener
{
  /**
   * Delay in milliseconds used each time a playback tick runnable is posted to the handler; 33 ms
   * gives roughly thirty ticks per second.
   */
  static final Integer FRAME_DELAY_MS = 33;
  long runId;
  private int lapCount;
  /**
   * Zero-based lap position of the primary run in a comparison, used to index the lap rows in
   * applyComparison and shown one-based in the car displays; -1 when no comparison was passed in.
   */
  int lapIndex = -1;
  int currentGraph;
  long playbackTime;
  long comparePlaybackTime;
  /**
   * Offset into the lap at which playback resumes. onCreate clamps a negative argument to 0, and
   * onPause recomputes it from playbackTime minus lapStartPosition. navigateForAction passes it on
   * when the live offset can't be computed.
   */
  long resumePosition;
  double progressPercent;
  int backTargetId;
  long lapStartTime;
  int currentLapIndex;
  Long lapStartMs;
  Long lapEndMs;
  Long lapDurationMs;
  Long compareLapStartMs;
  Long compareLapEndMs;
  Long compareLapDurationMs;
  /**
   * Set by updateLapState when the current lap has a positive recorded duration; it decides
   * whether the ghost marker is shown and whether updateGapTimer shows a gap or the distance.
   */
  private boolean hasGapDataFlag;
  private final int TICK_INTERVAL_MS = 1000;
  private final int LONG_TICK_INTERVAL_MS = 10000;
  volatile boolean trackLoaded;
  boolean paused;
  boolean pendingMapUpdate;
  private boolean controlsHidden;
  boolean seeking;
  /**
   * Cleared by onMapReady when the map arrives before readyToDrawRoute is set, recording that the
   * map is no longer awaited.
   */
  boolean waitingForMap = true;
  boolean hasVideo;
  boolean seekLoading;
  /**
   * -1 means the primary lap start is unknown; navigateForAction and onPause then use
   * resumePosition instead of subtracting this value.
   */
  long lapStartPosition = -1;
  long compareLapStartPosition = -1;
  long trackId;
  Extrapolator positionClock;
  Extrapolator comparePositionClock;
  LatLng currentLatLng = new LatLng(1, 1);
  LatLng compareLatLng = new LatLng(1, 1);
  float initialMphOne;
  float initialMphTwo;
  int initialRpmOne;
  int initialRpmTwo;
  /**
   * -1 means a single-run review; most display paths branch on this to choose between the gauges
   * and the two-car comparison box.
   */
  long compareRunId = -1;
  int compareLapIndex = -1;
  View decorView;
  int defaultUiVisibility;
  /**
   * Both runnables hold this fragment. seekToPosition posts positionRunnable for single-run
   * playback, and setPlaybackPositions posts compareRunnable for comparisons. onDestroyView
   * removes both from the handler.
   */
  final Runnable positionRunnable = new RunReviewMapUpdater(this);
  final Runnable compareRunnable = new RunReviewMapPlaybackTask(this);
  long lastTickTime = 0;
  long lastSystemUiVisibleTime;
  boolean singleTap;
  boolean replayStalled;
  private Drawable greenBackground;
  private Drawable redBackground;
  /**
   * Loaded from the run record in onCreate. Mode 1 enables lap numbering, the ghost marker, the
   * lap time boxes, the compare button and the track polyline; other modes show the run distance
   * and the run's own path instead.
   */
  int runMode;
  @SuppressWarnings("WeakerAccess")
  DashboardState raceStateModel;

  /**
   * Used when a comparison resumes. It hides the seek spinner once the route can be drawn and
   * restarts both clocks from the current time at the given positions. It then posts one
   * compareRunnable tick after FRAME_DELAY_MS. The handler is null before onCreateView and after
   * onDestroyView, so no tick is posted then.
   */
  void setPlaybackPositions (long playbackPosition, long comparePlaybackPosition) {
    if (mSeekingLoading != null && mSeekingLoading.getVisibility() == View.VISIBLE && readyToDrawRoute) {
      setSeekLoading(false);
    }

    positionClock = new Extrapolator(1000000L, new Date(), playbackPosition);
    comparePositionClock = new Extrapolator(1000000L, new Date(), comparePlaybackPosition);
    if (handler != null)
      handler.postDelayed(compareRunnable, FRAME_DELAY_MS);
  }

  // The markers follow these times from the next tick on.
  void moveMarkersToStart (long playbackPosition, long comparePlaybackPosition) {
    playbackTime = playbackPosition;
    comparePlaybackTime = comparePlaybackPosition;
  }

  // Restarts both clocks at the current times without posting a tick.
  void restartClocks () {
    positionClock = new Extrapolator(1000000L, new Date(), playbackTime);
    comparePositionClock = new Extrapolator(1000000L, new Date(), comparePlaybackTime);
  }

  /**
   * Refreshes the on-screen numbers for the current times without moving the markers. In
   * single-run mode updateGaugeModel must run before updateGauges, because the gauges read the
   * values it has just stored in raceStateModel.
   */
  void refreshReadouts () {
    if (compareRunId == -1) {
      updateGaugeModel();
      updateGapTimer();
      updateGauges();
    } else {
      updateCarDisplays();
    }
  }

  /**
   * Returns how far time lies through the player's range from getLapStart to getEndTime, as an
   * unclamped percentage. For a lap start of 10,000, an end of 30,000 and a time of 15,000 the
   * result is 100 × 5,000 / 20,000 = 25.0. Past the end the result exceeds 100, which
   * updateProgress and updateCarDisplays test for. A zero-length range returns 0 rather than
   * dividing by zero.
   */
  double getProgressPercent (RunReplayCoordinator serv, long time)
  {
    long lapStart = serv.getLapStart();
    long lapEnd = serv.getEndTime();
    long lapDuration = lapEnd - lapStart;
    if (lapDuration == 0) {
      return 0.0;
    }
    return 100.0 * (time - lapStart) / lapDuration;
  }

  /**
   * Builds a single-run fragment. The lap and compare ids are stored as -1, which onCreate reads
   * back as "no comparison". The argument keys must match those read in onCreate and written in
   * onSaveInstanceState.
   */
  public static RunReviewMapFragment newInstance (long runId, long currentPosition, int currentGraph, boolean paused, int backId, int screenReady)
  {
    RunReviewMapFragment f = new RunReviewMapFragment();
    Bundle args = new Bundle();
    args.putLong("arg_run_id", runId);
    args.putLong("arg_lap_id", -1);
    args.putLong("arg_run_b_id", -1);
    args.putLong("arg_lap_b_id", -1);
    args.putLong("current_position", currentPosition);
    args.putInt("current_graph", currentGraph);
    args.putBoolean("paused", paused);
    args.putInt("arg_screen_ready", screenReady);
    args.putInt("arg_back_id", backId);
    f.setArguments(args);

    return f;
  }

  /**
   * Builds a comparison fragment. lapId and lapIdComp are zero-based positions into each run's lap
   * rows, as used by applyComparison; they are stored as longs and narrowed to int when onCreate
   * reads them.
   */
  public static RunReviewMapFragment newInstanceForCompare (long runId, long lapId, long runIdComp, long lapIdComp, long currentPosition, int currentGraph, boolean paused, int backId, int screenReady)
  {
    RunReviewMapFragment f = new RunReviewMapFragment();
    Bundle args = new Bundle();
    args.putLong("arg_run_id", runId);
    args.putLong("arg_lap_id", lapId);
    args.putLong("arg_run_b_id", runIdComp);
    args.putLong("arg_lap_b_id", lapIdComp);
    args.putLong("current_position", currentPosition);
    args.putInt("current_graph", currentGraph);
    args.putBoolean("paused", paused);
    args.putInt("arg_screen_ready", screenReady);
    args.putInt("arg_back_id", backId);
    f.setArguments(args);

    return f;
  }

  /**
   * Moves the markers to the player's current state. In run mode 1 with laps, it recomputes the
   * lap from the seek time; only when the lap changes does it refresh the lap number, the last-lap
   * time and the gap flag. The ghost marker follows the flag on every call. The current-position
   * marker is moved and rotated on every call, so both markers must already exist;
   * initRouteAndMarkers creates them before its own first updateProgress.
   */
  void updateLapState (RunReplayCoordinator serv)
  {
    if (runMode == 1) {
        if (lapCount > 0) {
          int lapIndex = lapIndexAt(serv.getSeekTime());
          if (currentLapIndex != lapIndex) {
              currentLapIndex = lapIndex;
              setLapNumber(currentLapIndex);

            if (currentLapIndex > 0) {
              LapRecord lap = serv.getLap(currentLapIndex - 1);
              if (lap != null) {
                Long dur = lap.getDurationMicros();
                // The previous lap's time is shown only from lap 2 on. For lap 1 the previous
                // segment is the lap 0 lead-in that loadLapSegments may add, so a dash is shown
                // instead.
                if (dur > 0 && currentLapIndex > 1) {
                  mLastLap.setText(DisplayFormatter.formatElapsedTime(dur));
                } else {
                  mLastLap.setText(getString(R.string.min_sec_mil_dash));
                }
              }

              // The gap only makes sense when the lap now being driven has a positive recorded
              // duration; otherwise the gap text is reset to a dash and the cleared flag hides the
              // ghost below.
              lap = serv.getLap(currentLapIndex);
              long gapDur = lap != null ? lap.getDurationMicros() : 0;
              if (gapDur > 0) {
                hasGapDataFlag = true;
              } else {
                clearGapTimer();
              }
            } else {
              clearGapTimer();
              mLastLap.setText(getString(R.string.min_sec_mil_dash));
            }
          }
        } else {
          // With no laps loaded the label shows lapCount, which is then 0.
          setLapNumber(lapCount);
        }

        if (hasGapDataFlag) {
          if (serv.getRouteInfo() != null) {
            ghostMarker.setPosition(serv.getGhostPosition());
            ghostMarker.setRotation(serv.getGhostHeading());
            ghostMarker.setVisible(true);
          }
        } else {
          ghostMarker.setVisible(false);
        }
    }

    currentLatLng = serv.getInterpolatedPosition();
    currentMarker.setPosition(currentLatLng);
    currentMarker.setVisible(true);
    currentMarker.setRotation(serv.getHeading());
  }

  /**
   * Fits the camera to the polyline when it has points; a null or empty polyline moves the camera
   * to a fixed coordinate at zoom 17 instead.
   */
  private void centerOnRoute(Polyline pl) {
    if (pl != null && pl.getPoints().size() > 0) {
        zoomToRoute(pl);
    } else {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(42.293816, -83.231701), 17));
    }
  }

  /**
   * Builds a bounding box from the polyline's extreme coordinates and fits the camera to it with
   * 50 px padding. The extremes start at Integer.MAX_VALUE and MIN_VALUE, which lie far outside
   * coordinate ranges, so the first point replaces them; centerOnRoute calls this only with at
   * least one point. The latitude edges are pushed out by a factor: a minLat of 40.0 becomes 40.0
   * − 40.0 × 0.000007 = 39.99972.
   */
  void zoomToRoute(Polyline polyline) {
    if (polyline == null) {
        return;
    }
    List<LatLng> coords = polyline.getPoints();
    double minLat = Integer.MAX_VALUE;
    double maxLat = Integer.MIN_VALUE;
    double minLon = Integer.MAX_VALUE;
    double maxLon = Integer.MIN_VALUE;

    for (LatLng out : coords) {
        double lat = out.latitude;
        double lon = out.longitude;
        maxLat = Math.max(lat, maxLat);
        minLat = Math.min(lat, minLat);
        maxLon = Math.max(lon, maxLon);
        minLon = Math.min(lon, minLon);
    }
    final int zoomPadding = 50;
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    final double overlay = .000007;
    builder.include(new LatLng(minLat - (minLat * overlay), minLon));
    builder.include(new LatLng(maxLat + (overlay * maxLat), maxLon));
    if (googleMap != null) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), zoomPadding));
    }
  }

  /**
   * Leaves the map for another screen id, passing the offset into the lap so the target can resume
   * at the same moment. Ids 13 and 14 first remove every pending handler callback, so no tick runs
   * after navigation. For a playbackTime of 50,000 and a lap start of 20,000, the passed offset is
   * 30,000. When the start is unknown (-1) or the offset is negative, resumePosition is passed
   * instead. Any other id only restores the system UI flags.
   */
  void navigateForAction (int actionId)
  {
    if (decorView.getSystemUiVisibility() != defaultUiVisibility)
    {
      decorView.setSystemUiVisibility(defaultUiVisibility);
    }
    switch (actionId)
    {
      case 13:
      {
        handler.removeCallbacksAndMessages(null);
        if (compareRunId != -1) // means user selected compare graph
        {
          long timeIntoLap = playbackTime - compareLapStartPosition;
          if (timeIntoLap < 0 || compareLapStartPosition < 0) {
            timeIntoLap = resumePosition;
          }

          FragmentNavigator.navigateTo(13, false, getActivity(), runId, (long) lapIndex, compareRunId, (long) compareLapIndex, timeIntoLap, currentGraph, paused, lapStartMs, backTargetId, 1);
        } else {
          long timeIntoLap = playbackTime - lapStartPosition;
          if (lapStartPosition < 0 || timeIntoLap < 0) {
            timeIntoLap = resumePosition;
          }
          FragmentNavigator.navigateTo(13, false, getActivity(), runId, timeIntoLap, currentGraph, paused, backTargetId, 1);
        }
        break;
      }
      case 14:
      {
        handler.removeCallbacksAndMessages(null);
        if (compareRunId != -1) // means user selected compare graph
        {
            long timeIntoLap = playbackTime - lapStartMs;
            if (timeIntoLap < 0 || lapStartMs < 0) {
                timeIntoLap = resumePosition;
            }
            FragmentNavigator.navigateTo(14, false, getActivity(), runId, (long) lapIndex, compareRunId, (long) compareLapIndex, timeIntoLap, currentGraph, paused, backTargetId, 1);
        } else {
            long timeIntoLap = playbackTime - lapStartPosition;
            if (lapStartPosition < 0 || timeIntoLap < 0) {
                timeIntoLap = resumePosition;
            }
            FragmentNavigator.navigateTo(14, false, getActivity(), runId, timeIntoLap, currentGraph, paused, backTargetId, 1);
        }
        break;
      }
    }
  }

  /**
   * Expanding fades the container in and slides it back to x 0 over 200 ms. Collapsing slides it
   * right by the navigation bar width over 750 ms, and the attached listener handles the end of
   * the slide. Nothing happens while the view is unbound.
   */
  void animateCompareContainer (boolean expand)
  {
    final int easeOut = 750;
    final int easeIn = 200;
    if (mCompareContainer == null)
    {
      return;
    }

    ViewPropertyAnimator animation;
    if (expand)
    {
      animation = mCompareContainer.animate()
          .alpha(1.0f)
          .translationX(0)
          .setDuration(easeIn)
          .setInterpolator(new FastOutSlowInInterpolator());
    } else
    {
      animation = mCompareContainer.animate()
          .translationX(MainActivity.getNavigationBarWidth(getActivity()))
          .setDuration(easeOut)
          .setListener(new ReviewCompareContainerAnimListener(this));
    }
    animation.start();
  }

  /**
   * Uses the same slide-in and slide-out timings as animateCompareContainer, applied to the data
   * box, with its own end listener.
   */
  @SuppressWarnings("SameParameterValue")
  void animateDataBox (boolean expand)
  {

    final int easeOut = 750;
    final int easeIn = 200;
    if (mDataBox == null)
    {
      return;
    }

    ViewPropertyAnimator animation;
    if (expand
    )
    {
      animation = mDataBox.animate()
          .alpha(1.0f)
          .translationX(0)
          .setDuration(easeIn)
          .setInterpolator(new FastOutSlowInInterpolator());
    } else
    {
      animation = mDataBox.animate()
          .translationX(MainActivity.getNavigationBarWidth(getActivity()))
          .setDuration(easeOut)
          .setListener(new ReviewDataBoxAnimListener(this));
    }
    animation.start();
  }

  Polyline routePolyline;
  Polyline compareRoutePolyline;
  private GoogleMap googleMap;
  Marker currentMarker;
  Marker ghostMarker;
  private LocationDataStore lapRecordStore;
  private List<LapRecord> lapSegments;
  GestureDetector gestureDetector;
  private DistanceUnits unitFormatter;
  FragmentActivity hostActivity;
  public RunReplayCoordinator.PlaybackListener playerListener;
  private Unbinder butterKnifeUnbinder;
  RunReviewMapFragment currentFragment;
  private AsyncTask loadTask;
  RunReplayCoordinator playerState;
  RunReplayCoordinator comparePlayer;
  Handler handler;
  boolean readyToDrawRoute;
  private boolean screenReady;

  /**
   * Single-run counterpart of setPlaybackPositions. While paused, only the spinner is updated. The
   * clock is restarted and a positionRunnable tick posted only while playing, so a seek made while
   * paused leaves no tick running. mSeekingLoading and the handler must be bound, which holds
   * between onCreateView and onDestroyView.
   */
  void seekToPosition (long position)
  {
    if (mSeekingLoading.getVisibility() == View.VISIBLE && readyToDrawRoute)
    {
      setSeekLoading(false);
    }

    if (!paused)
    {
      positionClock = new Extrapolator(1000000L, new Date(), position);
      handler.postDelayed(positionRunnable, FRAME_DELAY_MS);
    }
  }

  /**
   * On expand, both views are first placed 20 px lower and the controls made transparent, so the
   * animation has somewhere to rise and fade from. bringToFront keeps them above the map. On
   * collapse, both slide down and fade out, with listeners handling the end. Both animators are
   * started in either branch.
   */
  private void animateVideoControls (boolean expand)
  {
    if (mVideoControls == null || mReCenter == null)
    {
      return;
    }

    ViewPropertyAnimator animation;
    ViewPropertyAnimator recenterAnim;
    if (expand)
    {
      mVideoControls.setAlpha(0.0f);
      mVideoControls.setTranslationY(20);
      mVideoControls.setVisibility(View.VISIBLE);
      mVideoControls.bringToFront();
      animation = mVideoControls.animate()
          .alpha(1.0f)
          .translationY(0)
          .setDuration(200)
          .setInterpolator(new FastOutSlowInInterpolator());
      animation.start();

      mReCenter.setTranslationY(20);
      mReCenter.setVisibility(View.VISIBLE);
      mReCenter.bringToFront();
      recenterAnim = mReCenter.animate()
          .alpha(1.0f)
          .translationY(0)
          .setDuration(200)
          .setInterpolator(new FastOutSlowInInterpolator());
    } else
    {
      animation = mVideoControls.animate()
          .translationY(20)
          .alpha(0.0f)
          .setDuration(200)
          .setListener(new VideoControlsAnimationListener(this));
      animation.start();

      recenterAnim = mReCenter.animate()
          .translationY(20)
          .alpha(0.0f)
          .setDuration(200)
          .setListener(new ReCenterHideListener(this));
    }
    recenterAnim.start();
  }

  /**
   * Returns the id of the last segment in list order whose start time is at or before
   * playbackTime. It returns 0 when there is no such segment or lapSegments is null. With segments
   * starting at 0 (lap 0), 5,000 (lap 1) and 12,000 (lap 2), a time of 7,000 gives 1. The result
   * depends on the order in which loadLapSegments leaves the list.
   */
  int lapIndexAt (long playbackTime)
  {
    int lapIndex = 0;
    if (lapSegments != null)
    {
      for (LapRecord segment : lapSegments)
      {
        if (playbackTime >= segment.getStartTimeMicros())
        {
          lapIndex = segment.getLapId();
        }
      }
    }
    return lapIndex;
  }

  void setLapNumber (int lapNumber) {
    mLapInfoText.setText("" + lapNumber);
  }

  final Runnable hideControlsRunnable = new PlaybackControlsDisabler(this);

  /**
   * INVISIBLE rather than GONE keeps the controls' layout space, so hiding them does not shift the
   * neighbouring views.
   */
  @SuppressWarnings("deprecation")
  void setVideoControlsVisible (boolean visible)
  {
    if (visible)
    {
      mVideoControls.setVisibility(View.VISIBLE);
    } else
    {
      mVideoControls.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * The seekLoading flag mirrors the spinner's visibility; GONE also removes the spinner from
   * layout.
   */
  void setSeekLoading (boolean loading)
  {
    if (loading)
    {
      mSeekingLoading.setVisibility(View.VISIBLE);
      seekLoading = true;
    } else
    {
      mSeekingLoading.setVisibility(View.GONE);
      seekLoading = false;
    }
  }

  // ----------------------------- main activity events -----------------------------

  private void resetState ()
  {
    trackId = -1;
    lapCount = 0;
    currentLapIndex = -1;
    lapStartTime = 0;
    progressPercent = 0;
    seeking = false;
    trackLoaded = false;
    compareRunId = -1;
    compareLapIndex = -1;
    lapIndex = -1;
  }

  /**
   * Clears the gap flag as well as the text, so updateLapState hides the ghost marker on its next
   * call.
   */
  private void clearGapTimer ()
  {
    hasGapDataFlag = false;
    mGapTimer.setText(getString(R.string.min_sec_mil_dash));
  }

  /**
   * Arguments are read first, then overridden by saved state. screenReady is true when state was
   * restored or the arguments carry arg_screen_ready 1. Otherwise all setup here is skipped, and
   * onCreateView, onPause, onDestroyView and onDestroy skip their work too. When ready, it loads
   * the track id and run mode from the run record, opens lapRecordStore and creates the playback
   * listener.
   */
  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    resetState();

    if (getArguments() != null)
    {
      runId = getArguments().getLong("arg_run_id");
      lapIndex = (int)getArguments().getLong("arg_lap_id");
      compareRunId = getArguments().getLong("arg_run_b_id");
      compareLapIndex = (int)getArguments().getLong("arg_lap_b_id");
      currentGraph = getArguments().getInt("current_graph");
      paused = getArguments().getBoolean("paused");
      backTargetId = getArguments().getInt("arg_back_id");
      // This value is replaced below by the saved-state test, then set again from the same
      // argument.
      screenReady = getArguments().getInt("arg_screen_ready", -1) == 1;

      resumePosition = getArguments().getLong("current_position");
      if (resumePosition < 0)
      {
        resumePosition = 0;
      }
    }

    if (savedInstanceState != null) {
      screenReady = true;
    } else {
      screenReady = false;
    }
    if (getArguments().getInt("arg_screen_ready", -1) == 1) {
        screenReady = true;
    }

    if (screenReady) {
      if (savedInstanceState != null) {
        runId = savedInstanceState.getLong("arg_run_id");
        compareRunId = savedInstanceState.getLong("arg_run_b_id", -1);
        compareLapIndex = savedInstanceState.getInt("arg_lap_b_id", -1);
        lapIndex = savedInstanceState.getInt("arg_lap_id");
        resumePosition = savedInstanceState.getLong("current_position");
        currentGraph = savedInstanceState.getInt("current_graph");
        paused = savedInstanceState.getBoolean("paused");
        backTargetId = savedInstanceState.getInt("arg_back_id");
      }

      // trackId and runMode must be known before onCreateView, which branches on runMode, and
      // before loadLapSegments, which queries laps by run and track.
      RunDbAdapter dbAdapter = new RunDbAdapter(getActivity());
      dbAdapter.open();
      RunHolder runDetail = RunHolder.fromCursor(dbAdapter.queryRunByIdNoImage(runId));
      trackId = runDetail.getTrackId();
      runMode = runDetail.getRunMode();
      dbAdapter.close();

      // Stays open until onDestroy; loadLapSegments and initRouteAndMarkers read location rows
      // from it.
      lapRecordStore = new LocationDataStore(getActivity());
      lapRecordStore.open();

      greenBackground = getActivity().getDrawable(R.drawable.item_bg_green_full_mobile);
      redBackground = getActivity().getDrawable(R.drawable.item_bg_red_full_mobile);

      playerListener = new ReviewPlaybackCallback(this);
      hostActivity = getActivity();
    }
  }

  /**
   * Places the branding image's left margin from the screen width. For an 800 dp screen and a 100
   * dp image: (800 − 262) / 2 = 269 with integer division; subtracting 60 and 100 gives 109;
   * halving gives 54; adding 60 gives 114 dp, which is converted back to pixels.
   */
  private void updateBrandingMargin () {
    ScreenUtils screenUtils = new ScreenUtils();
    int layoutWidth = screenUtils.getScreenWidth();
    int screenDp = screenUtils.pxToDp(layoutWidth);
    int brandingDp  = screenUtils.pxToDp(mBrandingImage.getLayoutParams().width);
    int buttonMarginLeft = 60;
    int marginResult = screenUtils.dpToPx(((screenDp - 262) / 2 - buttonMarginLeft - brandingDp) / 2 + 60);

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBrandingImage.getLayoutParams();
    layoutParams.setMargins(marginResult, 0, 0, 0);
    mBrandingImage.setLayoutParams(layoutParams);
  }

  /**
   * Clearing first drops items other menus have already added, so only this fragment's route menu
   * shows.
   */
  @Override
  public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
  {
    super.onCreateOptionsMenu(menu, inflater);
    menu.clear();
    inflater.inflate(R.menu.run_review_menu_route, menu);
  }

  /**
   * Without screenReady, the layout is returned unbound and nothing else is set up. Otherwise the
   * views are bound and the seek spinner is shown until a seek lands with the route ready. Any
   * passed comparison is applied and the MapView asked for its map. The controls are configured by
   * run mode and comparison, and RunReviewLoadTask is started last.
   */
  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View r = inflater.inflate(R.layout.fragment_run_review_map, container, false);

    if (screenReady) {
        readyToDrawRoute = false;
        butterKnifeUnbinder = ButterKnife.bind(this, r);
        mGradientHole.setImageDrawable(getResources().getDrawable(R.drawable.hole_mobile, null));
        setSeekLoading(true);

        unitFormatter = new DistanceUnits(getActivity());

        if (compareRunId != -1)  // passed in a comparison, apply it
        {
            // applyComparison resets resumePosition to 0, so the value from the arguments or saved
            // state is kept and put back afterwards.
            long resumePos = resumePosition;
            applyComparison(compareRunId, compareLapIndex, lapIndex);
            resumePosition = resumePos;
        }

        // init the mapview
        if (savedInstanceState == null) {
            // MapView needs its own lifecycle calls; the bundle saved under map_bundle in
            // onSaveInstanceState restores its state.
            mMapView.onCreate(null);
        } else {
            mMapView.onCreate(savedInstanceState.getBundle("map_bundle"));
        }

        if (mMapView != null) {
          mMapView.getMapAsync(this);
        }

        RunDbAdapter rdb = new RunDbAdapter(getContext());
        rdb.open();
        RunHolder holder = RunHolder.fromCursor(rdb.queryRunByIdNoImage(runId));
        hasVideo = holder.hasVideo();
        rdb.close();

        if (runMode == 1) {
            mRunCompareButton.setEnabled(true);
            mRunCompareButton.setOnClickListener(new RunReviewShareClickListener(this));
        } else {
            mRunCompareButton.setEnabled(false);
            mRunCompareButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.dark_grey_70)));
        }

        mReCenter.setOnClickListener(new RunReviewPolylineToggleListener(this));

        // A maximum of 100,000 gives the progress percentage three decimal places: updateProgress
        // sets the progress to percent × 1000, so 25.0 % becomes 25,000.
        mSeekBar.setMax(100000);

        if (paused) {
            mPlayPauseButton.setImageResource(R.drawable.hmi_ic_play);
        }

        if (compareRunId != -1) {
            // Remove the running timer
            mTimerDistanceBox.setVisibility(View.GONE);
            // Remove the gauges
            mGaugeLayout.setVisibility(View.GONE);
        } else  {
            // Remove the car display info
            mRunDetailLapComparisonBox.setVisibility(View.GONE);
            raceStateModel = new DashboardState(getContext());
            if (runMode == 1) {
                // No distance display in a track
                mRunDistanceBackground.setVisibility(View.GONE);
                // Set the data fields
                mGapTimer.setText(getString(R.string.min_sec_mil_dash));
                mLastLap.setText(getString(R.string.min_sec_mil_dash));
                mBestLap.setText(getString(R.string.min_sec_mil_dash));
            } else {
                // Remove the lap boxes
                mGapTimeBackground.setVisibility(View.GONE);
                mLastLapBackground.setVisibility(View.GONE);
                mBestLapBackground.setVisibility(View.GONE);
                // Set Units
                mRunDistanceUnits.setText(unitFormatter.isImperial() ? R.string.miles_label : R.string.kilometers_label);
                // Remove the lap display
                mLapBox.setVisibility(View.GONE);
            }
        }

        mToolbarName.setText(holder.getTitle());
        mToolbarBack.setOnClickListener(new RunReviewDeleteClickListener(this));

        // Tab 1 is selected before the tab listener is attached below, so this selection does not
        // reach that listener.
        mTabLayout.getTabAt(1).select();

        try {
            holder.close();
        } catch (IOException e) {
            Log.e("RunReviewMapFragment", "onCreateView", e);
        }

        // If no video, change icon color
        if (!hasVideo) {
            if (mTabLayout.getTabAt(0) != null) {
                mTabLayout.getTabAt(0).setIcon(getActivity().getDrawable(R.drawable.ic_playback_novideo_grey));
            }
        }

        mTabLayout.setOnTabSelectedListener(new ReviewMapTabListener(this));

        // These layout flags let content extend behind the navigation bar; defaultUiVisibility
        // records them so navigateForAction and updateControlsVisibility can restore them after
        // the system UI changes them.
        decorView = getActivity().getWindow().getDecorView();
        if (decorView.getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }


        defaultUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setOnSystemUiVisibilityChangeListener(new RunReviewMapSystemUiListener(this));
        // The controls and side boxes get a right margin or padding equal to the navigation bar
        // width, so they stay clear of the bar the layout now extends under.
        int navbarWidth = MainActivity.getNavigationBarWidth(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, navbarWidth, 0);
        mVideoMapControlsContainer.setLayoutParams(layoutParams);

        Window window = getActivity().getWindow();
        mBlueBox.setBackgroundColor(window.getStatusBarColor());

        mCompareContainer.setPadding(0, 0, navbarWidth, 0);
        mDataBox.setPadding(0, 0, navbarWidth, 0);

        r.setFocusableInTouchMode(true);
        r.requestFocus();

        // Back is consumed on both key down and key up but acts only on up, so one press navigates
        // once; the player is released before navigating.
        r.setOnKeyListener((v, keyCode, event) -> {
          if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
              playerState.release();
              long runId = RunReviewMapFragment.this.runId;
              FragmentNavigator.navigateTo(15, false, getActivity(), runId, backTargetId);
            }
            return true;
          }
          return false;
        });

        // Ticks and the hide-controls runnable run on this main-looper handler; onDestroyView
        // removes the tick callbacks and then sets it to null.
        handler = new Handler(getActivity().getMainLooper());
        setHasOptionsMenu(true);
        if (mMapView != null) {
          mMapView.onResume();
        }

        this.currentFragment = this;
        // The task reference is kept so onDestroyView can cancel it.
        loadTask = new RunReviewLoadTask(this).execute();
    }
    return r;
  }

  @Override
  public void onDestroy ()
  {
    // Only a ready fragment opened lapRecordStore in onCreate, so only it closes it here.
    super.onDestroy();

    if (screenReady) {
      lapRecordStore.close();
    }
  }

  /**
   * Cancels the load task, detaches the seek bar listeners, resets and releases the players, and
   * clears the map. It then destroys the MapView and unbinds the views. Last, it removes the tick
   * runnables and drops the handler, so setPlaybackPositions' null check skips any later post.
   */
  @Override
  public void onDestroyView ()
  {
    super.onDestroyView();
    if (screenReady) {
      if (loadTask != null) {
        loadTask.cancel(true);
        loadTask = null;
      }
      lapSegments = null;
      gestureDetector = null;
      mSeekBar.setOnTouchListener(null);
      mSeekBar.setOnSeekBarChangeListener(null);
      positionClock = null;

      if (comparePlayer != null) {
        comparePlayer.reset();
      }

      if (playerState != null) {
        playerState.reset();
        playerState.release();
        playerState = null;
      }

      if (googleMap != null) {
        googleMap.clear();
        googleMap.setOnMapClickListener(null);
        googleMap = null;
      }

      if (currentMarker != null) {
        currentMarker = null;
      }

      if (ghostMarker != null) {
        ghostMarker = null;
      }

      compareRoutePolyline = null;
      routePolyline = null;

      if (mMapView != null) {
        mMapView.onDestroy();
      }
      butterKnifeUnbinder.unbind();
      butterKnifeUnbinder = null;

      if (raceStateModel != null) {
        raceStateModel = null;
      }

      handler.removeCallbacks(positionRunnable);
      handler.removeCallbacks(compareRunnable);
      handler = null;

    }
  }

  @Override
  public void onLowMemory ()
  {
    super.onLowMemory();
    if (mMapView != null) {
      mMapView.onLowMemory();
    }
  }

  /**
   * Styles the map, turns off every listed gesture and widget except zoom, and pads the top and
   * right by the action bar height plus double padding. That keeps markers and camera fits clear
   * of the toolbar. The height falls back to the map button width when the theme has no
   * actionBarSize. If route data is already ready, the route is drawn now; otherwise only
   * waitingForMap is cleared.
   */
  @Override
  public void onMapReady (GoogleMap googleMap)
  {
    this.googleMap = googleMap;
    if (googleMap != null && mMapView != null)
    {
      MapStyler.applyStyle(getActivity(), this.googleMap);
      UiSettings uiSettings = this.googleMap.getUiSettings();
      uiSettings.setCompassEnabled(false);
      uiSettings.setIndoorLevelPickerEnabled(false);
      uiSettings.setMyLocationButtonEnabled(false);
      uiSettings.setTiltGesturesEnabled(false);
      uiSettings.setRotateGesturesEnabled(false);
      uiSettings.setZoomGesturesEnabled(true);
      uiSettings.setMapToolbarEnabled(false);

      int buttonSize = (int)getResources().getDimension(R.dimen.map_button_width);

      TypedValue tv = new TypedValue();
      int actionBarHeight = buttonSize;
      if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
      {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, this.getResources().getDisplayMetrics());
      }

      int top = actionBarHeight + (int)getResources().getDimension(R.dimen.double_padding);
      this.googleMap.setPadding(0, top, top, 0);

      if (readyToDrawRoute) {
        initRouteAndMarkers();
      } else {
        waitingForMap = false;
      }
    }
  }

  /**
   * Requires googleMap to be set. In mode 1 the track polyline is drawn at z 1. A single run
   * outside mode 1 gets its own path at z 2, added only when it has points. Both markers start
   * hidden at a fixed point, centred on their icons. updateProgress(true) then seeks to
   * playbackTime and shows the current marker at its real position.
   */
  void initRouteAndMarkers () {
    if (runMode == 1) {
      PolylineOptions plo = MapPolylineBuilder.buildPointPolyline(getContext(), trackId);
      plo.color(ContextCompat.getColor(getActivity(), R.color.white));
      plo.zIndex(1);
      routePolyline = googleMap.addPolyline(plo);

      centerOnRoute(routePolyline);
    }

    googleMap.setOnMapClickListener(new ReviewMapClickListener(this));


    if (compareRunId == -1)
    {
      if (runMode == 1) {
        centerOnRoute(routePolyline);
        RouteMarkers.addStartAndFinishMarkers(getContext(), googleMap, trackId);
      } else {
        PolylineOptions plo = MapPolylineBuilder.buildTrackPolyline(getContext(), runId);
        plo.color(ContextCompat.getColor(getActivity(), R.color.white));
        plo.zIndex(2);
        if (plo.getPoints().size() > 0) {
          compareRoutePolyline = googleMap.addPolyline(plo);
        }

        RouteMarkers.addStartAndFinishMarkersForRun(getContext(), googleMap, lapRecordStore, runId);
        centerOnRoute(compareRoutePolyline);
      }
    }
    else {
      RouteMarkers.addStartAndFinishMarkers(getContext(), googleMap, trackId);
      centerOnRoute(routePolyline);
    }

    LatLng gptpark = new LatLng(42.293816, -83.231701);

    // - set the icons for the markers and set their initial positions
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 1;


    MarkerOptions mos = new MarkerOptions();
    mos.flat(true);
    mos.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hmi_current_mini)));
    mos.draggable(false);
    mos.position(gptpark);
    mos.visible(false);
    mos.anchor(0.5f, 0.5f);  // center it
    mos.zIndex(4);           // higher numbers display on top of lower numbers
    currentMarker = googleMap.addMarker(mos);



    MarkerOptions mo_ghost = new MarkerOptions();
    mo_ghost.flat(true);
    mo_ghost.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hmi_marker_ghost)));
    mo_ghost.draggable(false);
    mo_ghost.position(gptpark);
    mo_ghost.visible(false);
    mo_ghost.anchor(.5f, 0.5f);  // center it
    mo_ghost.zIndex(5);           // higher numbers display on top of lower numbers
    ghostMarker = googleMap.addMarker(mo_ghost);

    // Forcing the seek here places the markers immediately instead of waiting for the first tick.
    updateProgress(true);
  }

  /**
   * Info opens a run summary for a single run, or a comparison dialog built from both runs and
   * their laps. Home navigates to screen 15 with backTargetId, as the back key does.
   */
  @Override
  public boolean onOptionsItemSelected (MenuItem item)
  {
    switch (item.getItemId())
    {
      case R.id.run_review_route_timeslip:
        FragmentNavigator.navigateTo(19, true, getActivity(), runId);
        return true;
      case R.id.run_review_route_create_track:
        FragmentNavigator.navigateTo(22, true, getActivity(), runId, true);
        return true;
      case R.id.run_review_info:
      {
        if (compareRunId == -1)
        {
          // then only one run chosen
          String additionalSpeedString = RunReviewDialogs.buildRunSummary(((MainActivity)this.getActivity()), runId);
          RunReviewDialogs.showMessageDialog(getActivity(), additionalSpeedString);
        } else
        {
          // then this is a comparison
            RunReviewDialogs.showRunComparisonDialog(getActivity(), runId, lapIndex, compareRunId, compareLapIndex);
        }
        return true;
      }
      case android.R.id.home:
      {
        FragmentNavigator.navigateTo(15, false, getActivity(), runId, backTargetId);
        return true;
      }

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Pausing through togglePlayPause keeps the button icon and the paused flag in step. The offset
   * into the lap is then saved in resumePosition, so onSaveInstanceState stores the current
   * moment.
   */
  @Override
  public void onPause ()
  {
    super.onPause();
    if (screenReady) {
      if (!paused) {
        togglePlayPause();
      }
      if (lapStartPosition >= 0)
      {
        resumePosition = playbackTime - lapStartPosition;
      }
      if (mMapView != null) {
        mMapView.onPause();
      }
    }
  }

  /**
   * If the margin update throws, the error is logged and the method returns early, so the MapView
   * is not resumed and the window flag is not set on that call.
   */
  @Override
  public void onResume ()
  {
    super.onResume();
    try {
      updateBrandingMargin();
    } catch (Exception exc) {
      Log.e("RunReviewMapFragment", "Killing thread cleanup (onResume):", exc);
      return;
    }
    if (mMapView != null) {
      mMapView.onResume();
    }

    int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
    getActivity().getWindow().setFlags(flags, flags);
  }


  /**
   * The keys mirror the restoration in onCreate; lap ids are written as int here, matching the
   * getInt calls there. The MapView's own state goes under map_bundle for onCreateView.
   */
  @Override
  public void onSaveInstanceState (Bundle outState)
  {
    if (outState != null)
    {
      if (mMapView != null) {
        Bundle mapViewBundle = new Bundle();
        mMapView.onSaveInstanceState(mapViewBundle);
        outState.putBundle("map_bundle", mapViewBundle);
      }

      outState.putLong("arg_run_id", runId);
      outState.putInt("arg_lap_id", lapIndex);
      outState.putLong("arg_run_b_id", compareRunId);
      outState.putInt("arg_lap_b_id", compareLapIndex);
      outState.putLong("current_position", resumePosition);
      outState.putInt("current_graph", currentGraph);
      outState.putBoolean("paused", paused);
      outState.putInt("arg_back_id", backTargetId);
    }
    super.onSaveInstanceState(outState);
  }

  // ----------------------------- playback controls -----------------------------

  ImageButton mReCenter;
  FrameLayout mVideoControls;
  SeekBar mSeekBar;
  ProgressBar mSeekingLoading;
  ImageView mBrandingImage;
  ImageView mPlayPauseButton;
  RelativeLayout mVideoMapControlsContainer;
  View mBlueBox;

  // ----------------------------- map controls -----------------------------

  MapView mMapView;

  Toolbar mToolbar;

  LinearLayout mTimerDistanceBox;

  TextView mRunTimer;

  TextView mRunDistance;

  RelativeLayout mRunDistanceBackground;

  TextView mGapTimer;

  LinearLayout mRunDetailLapComparisonBox;

  GaugeLayout mGaugeLayout;

  TextView mCarOneLap;

  TextView mCarOneMph;

  TextView mCarOneRpm;

  TextView mCarTwoLap;

  TextView mCarTwoMph;

  TextView mCarTwoRpm;

  TextView mRunDetailLapCompareSpeedUnit;

  RelativeLayout mLapBox;

  TextView mLapLabel;

  TextView mLapInfoText;

  RelativeLayout mLastLapBackground;

  TextView mLastLap;

  RelativeLayout mBestLapBackground;

  TextView mBestLap;

  RelativeLayout mGapTimeBackground;

  TextView mRunDistanceUnits;

  ImageView mGradientHole;

  TextView mToolbarName;

  ImageButton mToolbarBack;

  @SuppressWarnings("FieldCanBeLocal")
  TabLayout mTabLayout;

  ImageButton mRunCompareButton;

  LinearLayout mCompareContainer;

  LinearLayout mDataBox;

  /**
   * Builds lapSegments from this run's lap rows on this track, numbered from 1 in cursor order. If
   * the first location sample is earlier than lap 1, a lap 0 covering the lead-in is added. If the
   * last sample is later than the end of the last segment, a lap numbered one past the rows covers
   * the tail. Example: three rows become laps 1 to 3, and a trailing tail adds lap 4. Needs
   * trackId and an open lapRecordStore.
   */
  void loadLapSegments () {
    LapDataDbAdapter ldb = new LapDataDbAdapter(getActivity());
    ldb.open();
    Cursor cursor = ldb.queryByRunAndTrack(runId, trackId);
    lapCount = cursor.getCount();

    lapSegments = new ArrayList<>();
    int lapIndex = 1;
    while (!cursor.isAfterLast()) {
      LapData lapData = LapDataDbAdapter.fromCursor(cursor);
      LapRecord segment = new LapRecord(lapIndex, lapData.getStartTimeMicros(), lapData.getDurationMicros());
      lapSegments.add(segment);

      lapIndex++;
      cursor.moveToNext();
    }
    cursor.close();

    ldb.close();

    // Supplement lap segments with details from the run record data
    if (lapSegments.size() <= 0) {
      // With no lap rows there is nothing to extend, and lapCount stays 0 from the cursor count.
      return;
    }

    // Get the first location data record
    cursor = lapRecordStore.queryFirst(runId);
    LocationDataHolder dataHolder = LocationDataStore.readHolder(cursor);
    // Should lap 0 exist?
    if (dataHolder.getTimestamp() < lapSegments.get(0).getStartTimeMicros()) {
      LapRecord segment = new LapRecord(0, dataHolder.getTimestamp(), lapSegments.get(0).getStartTimeMicros() - dataHolder.getTimestamp());
      lapSegments.add(segment);
      Collections.sort(lapSegments, new ReviewMarkerNameComparator(this));
    }

    // Get the last location data record
    // Should last lap extend?
    if (cursor.moveToLast()) {
      dataHolder = LocationDataStore.readHolder(cursor);
      // The end of the last segment is its start plus its duration; only samples after that point
      // extend the run.
      long runLastEnd = lapSegments.get(lapSegments.size() - 1).getStartTimeMicros() + lapSegments.get(lapSegments.size() - 1).getDurationMicros();
      if (dataHolder.getTimestamp() > runLastEnd) {
        LapRecord segment = new LapRecord(lapIndex, runLastEnd, dataHolder.getTimestamp() - runLastEnd);
        lapSegments.add(segment);
        Collections.sort(lapSegments, new ReviewMarkerNameComparatorAlt(this));
      }
    }

    cursor.close();

    // The id of the last segment in list order becomes lapCount, so this relies on the order left
    // by the sorts above; in the three-lap example with a tail, lapCount is 4.
    int count = 0;
    for (LapRecord segment : lapSegments) {
      count = segment.getLapId();
    }
    lapCount = count;
  }

  /**
   * onDestroyView detaches the seek bar listeners set here and drops the gesture detector.
   */
  void setupListeners () {
    gestureDetector = new GestureDetector(getActivity(), new ReviewTapListener(this));

    mSeekBar.setOnTouchListener(new ReviewTouchListener(this));

    mSeekBar.setOnSeekBarChangeListener(new ReviewSeekBarListener(this));

    mPlayPauseButton.setOnClickListener(new RunReviewActionClickListener(this));
  }

  /**
   * Toggles the playback controls. Nothing happens while either view's attached Animation has
   * started. Visible controls are hidden by posting hideControlsRunnable. Hidden controls are
   * animated in and re-enabled, the system UI flags are restored and lastTickTime is reset.
   * controlsHidden keeps either branch from running twice in a row.
   */
  @SuppressWarnings("deprecation")
  void updateControlsVisibility() {
    Animation videoAnim = mVideoControls.getAnimation();
    Animation reAnim = mReCenter.getAnimation();
    boolean canContinue = true;

    if (videoAnim != null) {
      canContinue = !videoAnim.hasStarted();
    }

    if (reAnim != null) {
      canContinue = canContinue && !reAnim.hasStarted();
    }


    if (canContinue) { // When controls aren't animating
      if (mVideoControls.getVisibility() == View.VISIBLE && !controlsHidden) {
        controlsHidden = true;
        handler.post(hideControlsRunnable);
      } else if (mVideoControls.getVisibility() != View.VISIBLE && controlsHidden) {
        controlsHidden = false;
        showControls();
        setVideoControlsVisible(true);
        int visibility = decorView.getSystemUiVisibility();
        if (visibility != defaultUiVisibility) {
          decorView.setSystemUiVisibility(defaultUiVisibility);
        }
        mSeekBar.setEnabled(true);
        lastTickTime = System.currentTimeMillis();
        mPlayPauseButton.setEnabled(true);
      }
    }
  }

  /**
   * Brings the controls, compare container and data box back in together.
   */
  public void showControls () {
    mVideoControls.bringToFront(); // Bring playback controls forward
    animateVideoControls(true);
    animateCompareContainer(true);
    animateDataBox(true);
  }

  /**
   * Each car starts from its initial speed and rpm. Live player values replace them only while
   * that player's progress is at most 100 %, so a lap that has ended shows the initial values. Lap
   * numbers are one-based: a lapIndex of 0 displays as 1.
   */
  void updateCarDisplays() {
    String lapA_mphString = Float.toString(initialMphOne);
    String lapA_rpmString = Integer.toString(initialRpmOne);

    String lapB_mphString = Float.toString(initialMphTwo);
    String lapB_rpmString = Integer.toString(initialRpmTwo);

    double playerPercent =  getProgressPercent(playerState, playbackTime);
    double comparePlayerPercent = getProgressPercent(comparePlayer, comparePlaybackTime);

    mRunDetailLapCompareSpeedUnit.setText(unitFormatter.getSpeedSuffix().toUpperCase());

    if (playerPercent <= 100) {
      lapA_mphString = unitFormatter.formatSpeed((Integer) playerState.getSpeedKmphE1());
      lapA_rpmString = Integer.toString(playerState.getRpm());
    }

    if (comparePlayerPercent <= 100) {
      lapB_mphString = unitFormatter.formatSpeed((Integer) comparePlayer.getSpeedKmphE1());
      lapB_rpmString = Integer.toString(comparePlayer.getRpm());
    }

    setLapNumber(lapIndex + 1);
    mCarOneLap.setText(Integer.toString(lapIndex + 1));
    mCarOneMph.setText(lapA_mphString);
    mCarOneRpm.setText(lapA_rpmString);

    mCarTwoLap.setText(Integer.toString(compareLapIndex + 1));
    mCarTwoMph.setText(lapB_mphString);
    mCarTwoRpm.setText(lapB_rpmString);
  }

  void updateDistance() {
    String distanceText = unitFormatter.formatDistanceValue((float) playerState.getSampleDistance());
    mRunDistance.setText(distanceText);
  }

  void updateGaugeModel() {
    // The elapsed time is measured from the player's lap start and divided by 1000 before it
    // reaches the model.
    long elapsedSeconds = (playbackTime - playerState.getLapStart()) / 1000;
    raceStateModel.setElapsedTime(elapsedSeconds);
    raceStateModel.setSpeedFromKmph(playerState.getSpeedKmphE1());
    raceStateModel.setRpm(playerState.getRpm());
    raceStateModel.setThrottle(playerState.getAccelPedalPercent());
    raceStateModel.setBrakeLevel(playerState.getBrakePedalPercent());
    raceStateModel.setGear(playerState.getGear());
  }

  /**
   * Skipped in comparisons, where the gauge layout is hidden and onCreateView never created
   * raceStateModel.
   */
  private void updateGauges() {
    if (compareRunId == -1) { // If this isn't a comparison graph
      mGaugeLayout.setSpeedNeedle(raceStateModel.getSpeedGauge());
      mGaugeLayout.setSpeedText(raceStateModel.getSpeedText());
      mGaugeLayout.setTachNeedle(raceStateModel.getRpmPercent());
      mGaugeLayout.setTachText(raceStateModel.getGearName());
      mGaugeLayout.setThrottleLevel(raceStateModel.getThrottle());
      mGaugeLayout.setBrakeLevel(raceStateModel.getBrakeLevel());
      mGaugeLayout.setGear(raceStateModel.getGearLabel());
      mGaugeLayout.setSteeringWheel(playerState.getSteeringWheelAngle());
    }
  }

  void updateRunTimer() {
    long relativeTime = playbackTime - playerState.getLapStart();
    // A time before the lap start shows as zero.
    if (relativeTime < 0) {
      relativeTime = 0;
    }
    mRunTimer.setText(DisplayFormatter.formatDuration(relativeTime / 1000));
  }


  /**
   * In mode 1 with gap data, a sample whose duration equals the current lap's duration shows a
   * green zero. Otherwise the gap is the negated replay time, shown divided by 1000: zero or
   * negative is green, positive is red. Without gap data the distance is shown instead, including
   * in mode 1 before a lap with a recorded duration.
   */
  private void updateGapTimer() {
    updateRunTimer();
    if (hasGapDataFlag && runMode == 1) {
      LapData currentSample = playerState.getRunSample();
      LapRecord currentLap = playerState.getLap(currentLapIndex);
      if (currentSample != null && currentLap != null && currentSample.getDurationMicros() == currentLap.getDurationMicros().longValue()) {
        mGapTimeBackground.setBackground(greenBackground);
        mGapTimer.setText(getString(R.string.time_00_00_000));
      } else {
        long gapTime = -playerState.getReplayTime();
        if (gapTime <= 0) {
          mGapTimeBackground.setBackground(greenBackground);
        } else {
          mGapTimeBackground.setBackground(redBackground);
        }
        mGapTimer.setText(DisplayFormatter.formatLapTime(gapTime / 1000, true));
      }
    } else {
        updateDistance();
    }
  }

  /**
   * Seeks the player first when forced, then moves the markers and recomputes progress. Reaching
   * 100 % while playing loops back to the lap start: the clock restarts at getLapStart, the player
   * resets and the seek bar returns to 0. While paused, a value over 100 is kept. The bar animates
   * over 30 ms to percent × 1000, in line with the 100,000 maximum.
   */
  void updateProgress(boolean forceSeek) {
    if (forceSeek) {
      playerState.startSeek(playbackTime, false);
    }

    updateLapState(playerState);
    progressPercent = getProgressPercent(playerState, playbackTime);

    if (progressPercent >= 100 && !paused) {
      positionClock = new Extrapolator(1000000L, new Date(), playerState.getLapStart());
      playerState.reset();
      mSeekBar.setProgress(0);
      progressPercent = 0;
    }

    // This is the slider animation
    ObjectAnimator animation = ObjectAnimator.ofInt(mSeekBar, "progress", (int)(progressPercent * 1000));
    animation.setDuration(30);
    animation.setInterpolator(new LinearInterpolator());
    animation.start();

    updateGapTimer();
    updateGauges();

  }

  /**
   * Resuming restarts the clock from playbackTime and posts a tick, through setPlaybackPositions
   * for comparisons. Pausing only flips the flag and the icon. Both paths reset lastTickTime.
   */
  void togglePlayPause () {
    paused = !paused;
    if (paused) {
      mPlayPauseButton.setImageResource(R.drawable.hmi_ic_play);
    } else {
      mPlayPauseButton.setImageResource(R.drawable.hmi_ic_pause);

      if (compareRunId == -1) {
          seekToPosition(playbackTime);
      } else {
          setPlaybackPositions(playbackTime, comparePlaybackTime);
      }
    }
    lastTickTime = System.currentTimeMillis();
  }

  /**
   * Loads the start and duration of every lap of both runs. It picks the lap at zero-based
   * position compareLap_a in this run and compareLap_b in the other. Example: compareLap_a of 2
   * picks the third row; with a start of 40,000 and a duration of 60,000, lapEndMs is 100,000.
   * resumePosition is reset to 0, so playback starts at the beginning of the lap.
   */
  @Override
  public void applyComparison(Long comparedRunId, int compareLap_b, int compareLap_a) {
    compareRunId = comparedRunId;
    compareLapIndex = compareLap_b;
    lapIndex = compareLap_a;
    this.resumePosition = 0;

    ArrayList<Pair<Long, Long>> primaryInfo = new ArrayList<>();
    ArrayList<Pair<Long, Long>> compare = new ArrayList<>();
    LapDataDbAdapter adapterA = new LapDataDbAdapter(getActivity().getApplicationContext());
    adapterA.open();
    Cursor mCursor = adapterA.queryByRun(runId);
    for (int i = 0; i < mCursor.getCount(); ++i)
    {
      LapData ld = LapDataDbAdapter.fromCursor(mCursor);
      primaryInfo.add(new Pair<>(ld.getStartTimeMicros(), ld.getDurationMicros()));
      mCursor.moveToNext();
    }
    Cursor cursor_b = adapterA.queryByRun(compareRunId);
    for (int i = 0; i < cursor_b.getCount(); ++i)
    {
      LapData ld = LapDataDbAdapter.fromCursor(cursor_b);
      compare.add(new Pair<>(ld.getStartTimeMicros(), ld.getDurationMicros()));
      cursor_b.moveToNext();
    }
    cursor_b.close();
    adapterA.close();

    lapStartMs = primaryInfo.get(lapIndex).first;
    lapDurationMs = primaryInfo.get(lapIndex).second;
    lapEndMs = lapStartMs + lapDurationMs;

    compareLapStartMs = compare.get(compareLapIndex).first;
    compareLapDurationMs = compare.get(compareLapIndex).second;
    compareLapEndMs = compareLapStartMs + compareLapDurationMs;
  }

   /**
    * Only the compare id is cleared; the lap windows set by applyComparison keep their values.
    */
   @Override
   public void exitComparison () {
     compareRunId = -1;
   }
}
