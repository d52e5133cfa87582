/*
 * Replays one recorded run on a map, with the recorded video, gauges, lap times and a ghost marker
 * for the sample lap where these exist. onCreate takes the run id from saved state or arguments,
 * reads the run and track records synchronously and builds a RunReplayCoordinator. onCreateView
 * starts RunLoadTask, which loads the run and its laps in the background and seeks to the lap
 * start. onStart requests the map and opens the video, and onMapReady draws polylines, markers and
 * start/finish lines. While playing, setPaused posts progressTicker on the main-looper handler,
 * and currentMonoTime is the playback position that the seek bar, timer and markers read; the
 * map-side views are refreshed only while bigMap is true.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.trackcreation.TrackCreationTask;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.LapRecord;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.ui.utilities.RouteMarkers;
import com.melbevan.performance.android.experience.ui.utilities.VideoView;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Run review for projection. This fragment renders a map to replay runs,
 * with the recorded video shown alongside when available.
 * <p/>
 * The big map is shown initially; tapping the replay window switches to the
 * replay mode, and the big map button switches back.
 */
public class ProjectedRunReviewTrackFragment extends LockoutFragment implements
        OnMapReadyCallback, VideoView.AudioFocusListener,
        RunReplayCoordinator.CompletionListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Delay in milliseconds before progressTicker runs after playback starts; 1000 / 33 is about
     * 30 refreshes a second. The seek-bar touch handler posts the same 33 as a literal.
     */
    public static final Integer refreshIntervalMs = 33;

    @BindView(R.id.background_map) MapView mMapView;

    @BindView(R.id.seek_bar) SeekBar mSeekBar;
    @BindView(R.id.replay_window) VideoView mReplayWindow;

    @BindView(R.id.big_map_button) View mBigMapButtonOverlays;
    @BindView(R.id.big_map_button_novideo) View mBigMapButtonNoOverlays;

    @BindView(R.id.timer) PrimaryFontTextView mTimer;
    @BindView(R.id.last_lap) PrimaryFontTextView mLastLap;
    @BindView(R.id.best_lap) PrimaryFontTextView mBestLap;
    @BindView(R.id.gap_time) PrimaryFontTextView mGapTime;
    @BindView(R.id.button_run_review_go)
    ImageButton mGoButton;
    @BindView(R.id.button_run_review_playpause)
    ImageButton mPlayPauseButton;
    @BindView(R.id.button_create_track)
    ImageButton mCreateTrackButton;
    @BindView(R.id.button_run_review_list)
    ImageButton mListButton;
    @BindView(R.id.triangle_view) ImageView mGradientHole;
    @BindView(R.id.map_cover) View mMapCover;
    @BindView(R.id.gap_time_background) RelativeLayout mGapTimeBackground;
    @BindView(R.id.track_stats) LinearLayout mTrackStats;
    @BindView(R.id.zoom_controls) LinearLayout mZoomControls;
    @BindView(R.id.gps_lock) ImageButton mLocateButton;
    @BindView(R.id.zoom_in) ImageButton mZoomIn;
    @BindView(R.id.zoom_out) ImageButton mZoomOut;

    @BindView(R.id.announcement_text) PrimaryFontTextView mAnnouncementText;
    @BindView(R.id.sliding_controls) RelativeLayout mSlidingControlPanel;
    @BindView(R.id.run_loading) ProgressBar mRunLoadingBar;

    @BindView(R.id.gauges) GaugeLayout mGaugeLayout;
    /**
     * Null until onMapReady and set back to null in onDestroyView, so onStart requests a new map
     * for each new view.
     */
    GoogleMap map;
    private long trackId;
    private Polyline trackPolyline;
    private Polyline runPolyline;
    private Marker currentPositionMarker;
    private Marker ghostMarker;
    private Marker startLineMarker;
    private Marker finishLineMarker;
    private GroundOverlay startLineOverlay;
    private GroundOverlay finishLineOverlay;

    /**
     * Stores the arguments bundle on a new instance; newInstance is the public way in and only
     * sets "run_id".
     */
    private static ProjectedRunReviewTrackFragment createWithArgs(Bundle extras) {
        ProjectedRunReviewTrackFragment frag = new ProjectedRunReviewTrackFragment();
        frag.setArguments(extras);
        return frag;
    }

    private long runId;

    private int seekTimeSec;
    private RunLoadTask loadTask;
    private Unbinder unbinder;
    private RunHolder runRecord;
    private DistanceUnits  speedFormatter;

    /**
     * Holds the loaded run and answers position, lap, speed and ghost queries for a given seek
     * time. It is created in onCreate, filled again by RunLoadTask and released in onDestroy.
     */
    RunReplayCoordinator runData;
    Handler handler;
    /**
     * The fragment's own lap list, built lazily by loadLaps on the first findLapIndex call; real
     * laps get ids from 1, and pseudo-laps before or after them get id 0 or one past the last id.
     */
    private List<LapRecord> laps;
    private GestureDetector gestureDetector;
    private Drawable greenBackground;
    private Drawable redBackground;
    private RelativeLayout.LayoutParams normalLayoutParams;
    private RelativeLayout.LayoutParams bigMapLayoutParams;
    /**
     * Posted on handler by setPaused(false) and by the seek-bar touch handler, and removed by
     * setPaused(true) and onPause.
     */
    private Runnable progressTicker = new TrackRefreshRunnable(this);
    private View bigMapButton;

    private TrackMetadata trackGeometry;
    /**
     * Static, so the value from the most recent onMapReady is shared by every instance of this
     * fragment.
     */
    private static double scaleFactor = 0;
    private Bundle mapState = new Bundle();
    /**
     * Placeholder position used by onMapReady when neither the run nor the track has points;
     * updateMarkers replaces it with the coordinator's interpolated position.
     */
    LatLng currentPosition = new LatLng(1.0, 1.0);
    Extrapolator playbackClock = new Extrapolator(1000000L, new Date(), 0L);
    final LinearInterpolator progressInterpolator = new LinearInterpolator();
    /**
     * Playback position on the run's own time base; -1 means none yet, and RunLoadTask then starts
     * from the lap start. It is saved and restored as "current_mono".
     */
    long currentMonoTime = -1;
    /**
     * True in map mode, false in replay mode where the video fills the screen and marker, gap and
     * gauge updates are skipped.
     */
    boolean bigMap = true;
    float zoomLevel = 16;
    /**
     * The pause state the user chose with the play/pause button; setLockedOut forces it to true
     * while locked and otherwise restores playback to it.
     */
    boolean userPaused = true;
    private boolean controlPanelVisible =  true;
    private boolean hasVideo = false;
    /**
     * True only while a finger that is not a tap is down on the seek bar.
     */
    boolean seekTouched = false;
    boolean syncPending = false;
    /**
     * Cleared when the user touches the map cover or the camera is fitted to a polyline, and set
     * again by the GPS lock button.
     */
    boolean followCamera = true;
    private boolean lockedOut = false;
    private boolean initialized = false;
    private int bestLapNumber = -1;

    /**
     * Set once RunLoadTask has finished; until then the play/pause button does nothing and the
     * seek bar stays disabled.
     */
    private boolean loaded = false;
    private boolean hasLapTime = false;
    /**
     * Last lap id found by findLapIndex; updateMarkers only rewrites the lap texts when this
     * changes, and -1 makes the first call always count as a change.
     */
    private int currentLapIndex = -1;

    /**
     * Wires the seek bar and map cover touch handling. It must run after ButterKnife binding,
     * since every view it touches is a bound field.
     */
    private void setupListeners(){


        final TrackTapGestureListener tapListener =
                new TrackTapGestureListener(this);

        gestureDetector = new GestureDetector(getContext(), tapListener);
        // With long presses off, the detector reports only taps and scrolls, so a tap is told
        // apart from a drag.
        gestureDetector.setIsLongpressEnabled(false);


        // A tap on the seek bar resumes playback and leaves progress to the bar's default
        // handling, while a press-and-release is a seek: DOWN pauses the video and UP seeks to the
        // bar's progress and restarts the ticker and video.
        mSeekBar.setOnTouchListener((view, motionEvent) -> {

            if (gestureDetector.onTouchEvent(motionEvent)) {
                seekTouched = false;
                if (!lockedOut) {
                    handler.postDelayed(progressTicker, 33);
                    if (hasVideo) {
                        mReplayWindow.resume();
                    }
                }
                // Returning false lets the SeekBar handle this tap event itself.
                return false;
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    seekTouched = false;
                    seekToFraction(mSeekBar.getProgress(), mSeekBar.getMax());
                    if (!lockedOut) {
                        handler.postDelayed(progressTicker, 33);
                        if (hasVideo) {
                            mReplayWindow.resume();
                        }
                    }
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    seekTouched = true;
                    mReplayWindow.pause();
                    return true;
                }
            }
            return false;
        });

        // Progress runs from 0 to 100000, which is the percent value scaled by 1000; updateSeekBar
        // writes it in the same scale.
        mSeekBar.setMax(100000);

        mSeekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(this));


        // Any touch on the map cover toggles the control panel and stops camera following;
        // returning false lets the touch pass on to the views beneath.
        mMapCover.setOnTouchListener((v, event) -> {
            toggleControlPanel();
            followCamera = false;
            if (map != null) {
                map.stopAnimation();
            }
            return false;
        });

        // Stays disabled until setLockedOut runs after loading with loaded set.
        mSeekBar.setEnabled(false);
    }

    /**
     * Turns a seek-bar position into a playback time. For example progress 25000 of max 100000
     * gives a fraction of 0.25, which the coordinator maps to a time, and that time seeks the
     * video when there is one.
     */
    final void seekToFraction(int progress, int max) {

        double videoFraction = ((progress * 1.0) / max);
        seekTimeSec = (int) runData.getTimeAt(videoFraction);
        if (hasVideo) {
            mReplayWindow.seekTo(seekTimeSec);
            mReplayWindow.setResumeTime(seekTimeSec);
        }
        // The time in seekTimeSec is scaled by 1000 and offset by the lap start so it is on the
        // same time base as currentMonoTime.
        currentMonoTime = seekTimeSec * 1000L + runData.getLapStart();
        playbackClock.setBase(new Date(), currentMonoTime);
        // The clock is rebased to now with the new value and read back at once, so currentMonoTime
        // is the clock's estimate for this moment.
        currentMonoTime = playbackClock.estimateDistance(new Date());
        // The coordinator is moved only in map mode; in replay mode only the video seeks.
        if (bigMap) {
            runData.startSeek(currentMonoTime, true);
        }
    }

    /**
     * The preferences are written before the switch so the run-mode fragment starts with this
     * run's track and video mode as its defaults.
     */
    public void onClick_goButton(View v) {
        // Switch to run mode, running this track, starting at the beginning.

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("pref_default_run_mode", 1);
        editor.putInt("pref_default_video_overlay", runRecord.getVideoMode());
        // The track id is stored as a string through Objects.toString.
        editor.putString("pref_default_track_id", Objects.toString(runRecord.getTrackId()));
        editor.apply();

        getFragmentManager().beginTransaction().replace(
                R.id.main_container, ProjectedRunModeTrackFragment.newInstance(runRecord.getTrackId(), true, runRecord.getVideoMode())).commit();
    }

    /**
     * Hands the announcement view, create-track button and handler to TrackCreationTask, which
     * runs with this run's id.
     */
    public void onClick_createTrack(View v) {
        // request creation of track based on this run
        new TrackCreationTask(mAnnouncementText, mCreateTrackButton, runId, handler, getContext()).execute(runId);
    }

    /**
     * When the lap changes, the last-lap text shows the previous lap's time and hasLapTime records
     * whether the current lap has a positive duration. Then the current-position marker moves to
     * the interpolated position, and the ghost marker is shown only while a lap time exists.
     */
    private void updateMarkers() {
        // update markers with current run state. Set ghost marker if appropriate.

        currentPosition = runData.getInterpolatedPosition();
        // The lap is found from the coordinator's seek time in the fragment's own lap list, while
        // lap times come from the coordinator by that same id.
        int newLapIndex = findLapIndex(runData.getSeekTime());
        if (currentLapIndex != newLapIndex) {
            currentLapIndex = newLapIndex;
            // Id 0 is the pseudo-lap before the first real lap, or the result when no lap starts
            // at or before the seek time; it has no previous lap and no lap time.
            if (currentLapIndex > 0) {

                LapRecord lr = runData.getLap(currentLapIndex - 1);
                if (lr != null) {
                    // With currentLapIndex 1 the previous entry is the leading pseudo-lap, so a
                    // time is shown only from lap 2 onward.
                    if (lr.getDurationMicros() > 0 && currentLapIndex > 1) {
                        mLastLap.setText(DisplayFormatter.formatElapsedTime(lr.getDurationMicros()));
                    } else {
                        mLastLap.setText(getString(R.string.min_sec_mil_dash));
                    }

                }
                // A lap with a positive duration lets updateGapTime and the ghost marker use it;
                // otherwise the gap text is reset to dashes.
                lr = runData.getLap(currentLapIndex);
                if (lr != null && lr.getDurationMicros() > 0) {
                    hasLapTime = true;
                } else {
                    clearLapTime();
                }

            } else {
                clearLapTime();
                mLastLap.setText(getString(R.string.min_sec_mil_dash));
            }
        }
        if (currentPositionMarker != null) {
            currentPositionMarker.setPosition(currentPosition);
            // Without a completed lap the replay has no point to take a heading from.
            if (runData.getRouteInfo() != null) {
                currentPositionMarker.setRotation(runData.getGhostHeading());
            }
            currentPositionMarker.setVisible(true);
        }

        // When there is a lap time but no replay, the ghost marker keeps its last visibility and
        // position.
        if (hasLapTime && ghostMarker != null) {
            if (runData.getReplay() != null) {
                ghostMarker.setVisible(true);
                ghostMarker.setPosition(runData.getGhostPosition());
                ghostMarker.setRotation(runData.getGhostHeading());
            }
        } else if (ghostMarker != null && !hasLapTime) {
            ghostMarker.setVisible(false);
        }
    }

    /**
     * Animates rather than jumps to zoomLevel; the GPS lock button moves the camera directly
     * instead.
     */
    private void applyZoom() {
        map.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));

    }

    public void onClick_runListButton(View v) {
        // Switch to viewing the list of runs that have been done.
        getFragmentManager().beginTransaction().replace(
                R.id.main_container, ProjectedViewRunsFragment.newInstance()).commit();
    }

    /**
     * Ignored until the run is loaded, so userPaused cannot flip before the coordinator has data.
     */
    public void onClick_playPauseButton(View v) {
        if (loaded) {
            userPaused = !userPaused;
            setPaused(userPaused);
        }
    }

    public void onClick_zoomIn(View v) {
        // Steps from the camera's real zoom, so pinch zooming is taken into account, and clamps to
        // 1..18, the same range onMapReady sets on the map.
        zoomLevel = Math.min(18, map.getCameraPosition().zoom + 1);
        applyZoom();
    }

    public void onClick_zoomOut(View v) {
        zoomLevel = Math.max(1, map.getCameraPosition().zoom - 1);
        applyZoom();
    }

    /**
     * Re-centres on the current replay position at the present zoom and turns camera following
     * back on.
     */
    public void onClick_gpsLock(View v) {
        zoomLevel = map.getCameraPosition().zoom;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoomLevel));
        followCamera = true;

    }
    /**
     * After leaving replay mode, onSeekFinished refreshes the markers, gap and gauges that were
     * skipped while bigMap was false.
     */
    public void onClick_bigMapButton(View v) {
        // switch to big map
        exitReplayMode();
        onSeekFinished(false);
    }


    /**
     * Enlarges the video and toggles the panel.
     */
    public void onClick_replayWindow(View v) {
        // switch to replay mode
        enterReplayMode();
        toggleControlPanel();
    }

    private void toggleControlPanel() {
        controlPanelVisible = !controlPanelVisible;
        setControlPanelVisible(controlPanelVisible);
    }

    /**
     * Showing starts from transparent, 20 pixels lower and in front, then fades and slides up over
     * 200 ms. Hiding runs the reverse slide and fade, with TrackSlidingPanelHideAnimator as the
     * animation listener.
     */
    private void setControlPanelVisible(boolean visible) {
        ViewPropertyAnimator sequencer;
        if (visible) {
            mSlidingControlPanel.setAlpha(0f);
            mSlidingControlPanel.setTranslationY(20f);
            mSlidingControlPanel.setVisibility(View.VISIBLE);
            mSlidingControlPanel.bringToFront();

            sequencer = mSlidingControlPanel.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(200)
                    .setInterpolator(new FastOutSlowInInterpolator());
        } else {
            sequencer = mSlidingControlPanel.animate()
                    .translationY(20f)
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new TrackSlidingPanelHideAnimator(this));
        }

        sequencer.start();
    }

    /**
     * Gives the video the enlarged layout, hides the map and its controls and makes the big-map
     * button the only way back. The video is made unclickable so a tap on it does not re-enter
     * replay mode.
     */
    private void enterReplayMode() {

        mReplayWindow.setLayoutParams(bigMapLayoutParams);
        bigMapButton.setVisibility(View.VISIBLE);
        bigMapButton.setClickable(true);
        bigMap = false;
        mMapView.setVisibility(View.INVISIBLE);
        mZoomControls.setVisibility(View.INVISIBLE);
        mTrackStats.setVisibility(View.INVISIBLE);
        mGaugeLayout.setVisibility(View.INVISIBLE);
        // bigMap is false from here on, which stops onSeekFinished, refreshUi and updateMarkers
        // from touching the map.
        mReplayWindow.setClickable(false);
    }

    /**
     * Undoes enterReplayMode using the layout params taken from the layout in onCreateView.
     */
    private void exitReplayMode() {

        mReplayWindow.setLayoutParams(normalLayoutParams);
        bigMapButton.setClickable(false);
        bigMapButton.setVisibility(View.INVISIBLE);
        bigMap = true;
        mMapView.setVisibility(View.VISIBLE);
        mTrackStats.setVisibility(View.VISIBLE);
        mZoomControls.setVisibility(View.VISIBLE);
        mGaugeLayout.setVisibility(View.VISIBLE);
        mReplayWindow.setClickable(true);
    }

    /**
     * Binds the views, starts loading the run and fixes the video's two layouts. runId, runRecord
     * and runData must already be set by onCreate, since this method uses all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_projected_run_review_track, container, false);

        // Binding comes first because every view field used below is null until then.
        unbinder = ButterKnife.bind(this, root);

        // The task keeps its reference so onDestroyView can cancel it; it clears the reference
        // itself when it ends.
        loadTask = new RunLoadTask();
        mRunLoadingBar.setVisibility(View.VISIBLE);
        loadTask.execute(runId);

        mGradientHole.setImageDrawable(getResources().getDrawable(R.drawable.hole, null));
        // The layout's own params are kept as the map-mode size before anything changes them.
        normalLayoutParams = (RelativeLayout.LayoutParams) mReplayWindow.getLayoutParams();
        // Fixed pixel size and start margin used for the video in replay mode.
        bigMapLayoutParams = new RelativeLayout.LayoutParams(711, 400);
        bigMapLayoutParams.setMarginStart(45);

        // MapView needs its lifecycle calls forwarded, starting with onCreate here; onResume,
        // onPause and onDestroyView forward the rest.
        mMapView.onCreate(savedInstanceState);

        // The best lap may not be known yet; RunLoadTask sets this text again when loading
        // finishes.
        if (runData.getRunSample() != null) {
            mBestLap.setText(DisplayFormatter.formatElapsedTime(
                    runData.getRunSample().getDurationMicros() ));
            bestLapNumber = runData.getRunSample().getLap();
        } else {
            mBestLap.setText(getString(R.string.min_sec_mil_dash));
        }

        // Video mode 1 uses the big-map button of the layout without overlays, any other mode the
        // one with overlays.
        bigMapButton = runRecord.getVideoMode() == 1 ? mBigMapButtonNoOverlays :
                mBigMapButtonOverlays;

        setupListeners();

        return root;
    }


    /**
     * Opens this run's video file, which is found as the video directory plus the run's video path
     * plus ".mp4". It is called from onStart each time, because onStop releases the player.
     */
    private void initReplayVideo() {
        Log.v("PrjctdRunTrackRevFrgmnt", " initVideo");
        mReplayWindow.reinitialize();
        File videoDir = new File(RunHolder.videoDirectory);
        // If the directory is missing or empty, hasVideo keeps its value and the window stays as
        // it is.
        if (videoDir.exists() && videoDir.listFiles().length != 0) {

            String videoFilePath = RunHolder.videoDirectory + runRecord
                    .getVideoPath() + ".mp4";
            File videoFile = new File(videoFilePath);
            if (videoFile.exists()) {
                hasVideo = true;
                try {
                    mReplayWindow.setVideoPath(videoFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Seeks to the saved seekTimeSec so a restored fragment resumes the video where it
                // was.
                mReplayWindow.seekTo(seekTimeSec);
                mReplayWindow.setOnCompletionListener(this);
                mReplayWindow.setAudioFocusInterface(this);
            } else {
                // A missing file for this run hides the video window, while hasVideo stays false.
                mReplayWindow.setVisibility(View.INVISIBLE);
            }

        }
    }


    private void clearLapTime() {
        hasLapTime = false;
        mGapTime.setText(getString(R.string.min_sec_mil_dash));
    }

    /**
     * Puts playback back at the lap start after a run or video ends, then leaves the fragment
     * paused. It is reached through handler posts from onComplete and onCompletion.
     */
    private void resetReplay() {
        userPaused = true;

        runData.reset();
        currentMonoTime = runData.getLapStart();
        runData.startSeek(currentMonoTime, false);
        if (hasVideo) {
            mReplayWindow.seekTo(0);
        }
        // Reset runs again after the seek to the lap start, before the UI is refreshed from the
        // coordinator.
        runData.reset();
        onSeekFinished(false);
        setPaused(true);
        mMapView.invalidate();
    }


    /**
     * Refreshes everything after a seek. With playing true it first moves the coordinator to
     * currentMonoTime, and it updates the gap time, which also updates the timer.
     */
    final void onSeekFinished(boolean playing) {
        if (playing) {
            runData.startSeek(currentMonoTime, false);
        }
        updateSeekBar();
        if (bigMap) {
            updateMarkers();
            updateGapTime();
            updateGauges();
        }
    }

    /**
     * Per-tick refresh; unlike onSeekFinished it updates the timer alone and not the gap time.
     */
    final void refreshUi() {
        updateSeekBar();
        if (bigMap) {
            updateMarkers();
            updateTimer();
            updateGauges();
        }
    }

    /**
     * Reads synchronously on the calling thread in onCreate; runId must be set first, and the
     * track id read here selects the track metadata.
     */
    private void loadRunRecords() {
        // load run from db
        RunDbAdapter db = new RunDbAdapter(getContext());
        db.open();
        Cursor c = db.queryRunByIdNoImage(runId);
        runRecord = RunHolder.fromCursor(c);
        trackId = runRecord.getTrackId();
        db.close();
        c.close();
        TrackMetadataDbAdapter mdDb = new TrackMetadataDbAdapter(getContext());
        mdDb.open();
        c = mdDb.querySummaryById(trackId);
        trackGeometry = TrackMetadata.fromCursor(c);
        mdDb.close();
        c.close();

    }


    @Override
    public void onMapReady(GoogleMap gmap) {
        // draw track, run, markers and start/finish lines once the map is ready
        if (!isAdded()){
            // The map callback can arrive after the fragment has been detached, and then nothing
            // is drawn.
            return;
        }

        map = gmap;

        MapStyler.applyStyle(getContext(), map);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // This range matches the clamp used by the zoom buttons.
        map.setMinZoomPreference(1.0f);
        map.setMaxZoomPreference(18.0f);
        // Padding on both sides is a standard padding plus a map button width, so fitted bounds
        // and centring stay clear of the side buttons.
        int mapPadding = (int) getResources().getDimension(R.dimen.standard_padding) + (int) getResources().getDimension(R.dimen.map_button_width);
        map.setPadding(mapPadding, 0, mapPadding, 0);
        // Kept inside a try because the call can throw SecurityException when location permission
        // is missing; the failure is only logged.
        try {
            map.setMyLocationEnabled(false);
        } catch (SecurityException e) {
            Log.w("PrjctdRunTrackRevFrgmnt", "GPS permission not available...", e);
        }

        // A run without a track (id 0 or less) gets no track polyline.
        if (trackId > 0) {
            PolylineOptions options = MapPolylineBuilder.buildPointPolyline(getContext(), trackId);
            options.color(ContextCompat.getColor(getContext(), R.color.white));
            options.zIndex(1.0f);
            trackPolyline = map.addPolyline(options);
        }

        PolylineOptions options = MapPolylineBuilder.buildTrackPolyline(getContext(),
                runId);
        options.color(ContextCompat.getColor(getContext(), R.color.primary_dark));
        options.zIndex(2.0f);
        // The run polyline is added only when the run has points; an empty run leaves runPolyline
        // null, and updateSeekBar and onCompletion then follow the video instead.
        if (options.getPoints().size() > 0) {
            runPolyline = map.addPolyline(options);
        }



        // The marker starts at the first run point and the camera fits the run. Otherwise it
        // starts at the first track point, or at the placeholder position when the track has none,
        // and the camera fits the track.
        if (runPolyline != null && runPolyline.getPoints().size() > 0) {
            MarkerOptions markerOptions = new MarkerOptions().flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_current_mini_nodpi)).draggable(false)
                    .position(runPolyline.getPoints().get(0)).anchor(0.5f, 0.5f)
                    .zIndex(4.0f);
            currentPositionMarker = map.addMarker(markerOptions);
            zoomToTrack(runPolyline);
        } else {
            MarkerOptions markerOptions = new MarkerOptions().flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_current_mini_nodpi)).draggable(false)
                    .position(trackPolyline != null && trackPolyline.getPoints().size() > 0
                            ? trackPolyline.getPoints().get(0) : currentPosition).anchor(0.5f, 0.5f)
                    .zIndex(4.0f);
            currentPositionMarker = map.addMarker(markerOptions);
            zoomToTrack(trackPolyline);
        }

        // The ghost marker starts hidden at the current marker's position; updateMarkers shows it
        // once a lap time exists.
        if (runData.getRunSample() != null) {
            MarkerOptions markerOptions = new MarkerOptions().flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_marker_ghost_nodpi)).draggable(false)
                    .position(currentPositionMarker.getPosition()).anchor(0.5f, 0.5f).visible(false)
                    .zIndex(5.0f);
            ghostMarker = map.addMarker(markerOptions);
        }

        // A track whose start and finish coincide gets only the finish line.
        if (trackGeometry.isStartFinishSame()) {
            addFinishLine();
        } else {
            addFinishLine();
            addStartLine();
        }

        updateSeekBar();
        // initialized is set by RunLoadTask, so markers and zoom are reapplied here only after
        // loading has finished (the replay has no point before); RunLoadTask places them otherwise.
        if (initialized) {
            updateMarkers();
            applyZoom();
        }
        // The zoom computed for the track is stored in the static scaleFactor.
        scaleFactor = RouteMarkers.zoomForTrack(trackGeometry, map);

        // Camera changes go to TrackCameraChangeListener from now on.
        map.setOnCameraChangeListener(new TrackCameraChangeListener(this));
    }

    /**
     * Draws the finish line as a ground overlay across the finish gate, plus a hidden marker that
     * showLineMarkers can show instead. The gate's centre is the plain average of the two
     * endpoints' latitudes and longitudes.
     */
    private void addFinishLine() {
        float[] results = new float[3];
        double lat = (trackGeometry.getFinishPointA().latitude + trackGeometry.getFinishPointB().latitude) / 2.0;
        double lon = (trackGeometry.getFinishPointA().longitude + trackGeometry.getFinishPointB().longitude) / 2.0;

        LatLng midpoint = new LatLng(lat, lon);

        // results[0] gets the gate length in metres; the array has room for the bearings that
        // distanceBetween may also write.
        Location.distanceBetween(trackGeometry.getFinishPointA().latitude,
                trackGeometry.getFinishPointA().longitude,
                trackGeometry.getFinishPointB().latitude,
                trackGeometry.getFinishPointB().longitude,
                results);
        // A gate shorter than 10 m gets a 5 m wide image, any other gate 10 m.
        float width = results[0] < 10 ? 5 : 10;

        // Bearing is minus (angle + pi) in degrees: for example an angle of 0 gives -180 and pi/2
        // gives -270. The overlay is sized in metres, width across and gate length along.
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_finishline_vertical))
                .clickable(false)
                .bearing(-(float) ((trackGeometry.getFinishLineAngle() + Math.PI ) * 180.0 / Math.PI) )
                .position(midpoint, width, results[0])
                .zIndex(3.0f);


        finishLineOverlay = map.addGroundOverlay(groundOverlayOptions);

        // The marker uses the same rotation as the overlay so that the two line up when
        // showLineMarkers swaps them.
        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                .rotation(-(float) ((trackGeometry.getFinishLineAngle() + Math.PI ) * 180.0 / Math.PI))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_finishline_vertical))
                .position(midpoint).zIndex(3.0f);

        finishLineMarker = map.addMarker(markerOptions);
        finishLineMarker.setVisible(false);

    }

    /**
     * Same construction as addFinishLine, using the start gate's endpoints and angle and the
     * start-line image.
     */
    private void addStartLine() {
        float[] results = new float[3];
        double lat = (trackGeometry.getStartPointA().latitude + trackGeometry.getStartPointB().latitude) / 2.0;
        double lon = (trackGeometry.getStartPointA().longitude + trackGeometry.getStartPointB().longitude) / 2.0;

        LatLng midpoint = new LatLng(lat, lon);

        Location.distanceBetween(trackGeometry.getStartPointA().latitude,
                trackGeometry.getStartPointA().longitude,
                trackGeometry.getStartPointB().latitude,
                trackGeometry.getStartPointB().longitude,
                results);
        float width = results[0] < 10 ? 5 : 10;

        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_startline_vertical))
                .clickable(false)
                .bearing(-(float) ((trackGeometry.getStartLineAngle() + Math.PI ) * 180.0 / Math.PI) )
                .position(midpoint, width, results[0])
                .zIndex(3.0f);
        startLineOverlay = map.addGroundOverlay(groundOverlayOptions);


        MarkerOptions markerOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                .rotation(-(float) ((trackGeometry.getStartLineAngle() + Math.PI ) * 180.0 / Math.PI))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_drag_startline_vertical))
                .position(midpoint).zIndex(3.0f);

        startLineMarker = map.addMarker(markerOptions);
        startLineMarker.setVisible(false);

    }


    /**
     * Returns the id of the last lap, in list order, whose start is at or before time, or 0 if
     * none qualifies or there are no laps. For example, with laps starting at 100, 200 and 300 and
     * ids 1, 2 and 3, time 250 gives 2 and time 50 gives 0.
     */
    private int findLapIndex(long time) {
        int id = 0;
        if (laps != null) {
            for (LapRecord lap : laps) {
                if (time >= lap.getStartTimeMicros()) {
                    id = lap.getLapId();
                }
            }
        } else {
            // loadLaps always leaves laps non-null, so the recursive call runs the loop branch and
            // does not recurse again.
            loadLaps();
            if (laps != null) {
                id = findLapIndex(time);
            }
        }
        return id;
    }
    /**
     * Loads the full run and its laps off the main thread. The results are applied to the views in
     * onPostExecute, which runs on the main thread.
     */
    private class RunLoadTask extends AsyncTask<Long, Void, Void>{

        @Override
        protected Void doInBackground(Long... runIds) {
            runData.load(runId);
            runData.loadLaps(trackId);
            runData.reset();
            // -1 means no position was restored from saved state, so playback starts at the lap
            // start; a restored position is kept.
            if (currentMonoTime == -1) {
                currentMonoTime = runData.getLapStart();
            }
            runData.startSeek(currentMonoTime, false);
            // Read by onMapReady, which redraws the markers itself only once loading is done.
            initialized = true;
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {

            clearTask();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loaded = true;
            mRunLoadingBar.setVisibility(View.GONE);
            // Reapplying the current lock state now that loaded is true enables the seek bar and
            // restores the user's paused state.
            setLockedOut(lockedOut);
            onSeekFinished(false);
            // If the track polyline exists, the camera fits the track, replacing the run fit that
            // onMapReady may have applied.
            if (trackPolyline != null) {
                zoomToTrack(trackPolyline);
            }
            if (runData.getRunSample() != null) {
                mBestLap.setText(DisplayFormatter.formatElapsedTime(runData.getRunSample().getDurationMicros() ));
                bestLapNumber = runData.getRunSample().getLap();
            } else {
                mBestLap.setText(getString(R.string.min_sec_mil_dash));
            }
            // If the map is not ready yet, onMapReady adds the ghost marker instead.
            if (map != null) {
                addGhostMarker();
            }
            clearTask();
        }

        private void clearTask()
        {
            loadTask = null;
        }
    }


    /**
     * Builds laps from the lap table for this run and track. If the run's recorded locations begin
     * before the first lap or end after the last, it adds pseudo-laps to cover those stretches, so
     * every replay time falls in some lap.
     */
    private void loadLaps() {
        LapDataDbAdapter lapDb = new LapDataDbAdapter(getContext());
        lapDb.open();
        Cursor c = lapDb.queryByRunAndTrack(runId, trackId);
        laps = new ArrayList<>();
        int lapNum = 1;
        // The cursor is read from its current position without a move to first, so this loop
        // expects queryByRunAndTrack to return it on the first row. Real laps get ids 1, 2, 3...
        // in cursor order.
        while (!c.isAfterLast()) {
            LapData lapData = LapDataDbAdapter.fromCursor(c);
            LapRecord lapRecord = new LapRecord(lapNum, lapData.getStartTimeMicros(), lapData.getDurationMicros());
            laps.add(lapRecord);
            lapNum++;
            c.moveToNext();
        }
        c.close();
        lapDb.close();
        // With no real laps no pseudo-laps are added, and findLapIndex then returns 0 for any
        // time.
        if (laps.size() <= 0) {
            return;
        }

        // add leading and trailing pseudo-laps for location data outside the recorded laps
        LocationDataStore locationData = new LocationDataStore(getContext());
        locationData.open();
        Cursor first = locationData.queryFirst(runId);
        LocationDataHolder holder = LocationDataStore.readHolder(first);
        // readHolder reads the location cursor at its current position as the run's first sample.
        // For example, a first sample at 800 and a first lap starting at 1000 give lap 0 starting
        // at 800 and lasting 200.
        if (holder.getTimestamp() < laps.get(0).getStartTimeMicros()) {
            LapRecord preLap = new LapRecord(0, holder.getTimestamp(), laps.get(0).getStartTimeMicros() - holder.getTimestamp());
            laps.add(preLap);
            Collections.sort(laps, new TrackItemComparator(this));
        }
        // The same cursor is moved to its last row to read the run's final sample.
        if (first.moveToLast()) {
            holder = LocationDataStore.readHolder(first);

            // The end of the last entry in the list is taken as its start plus its duration.
            long trackEnd = laps.get(laps.size() -1).getStartTimeMicros() + laps.get(laps.size() -1).getDurationMicros();

            if (holder.getTimestamp() > trackEnd) {
                // For example, if the last lap ends at 2100, the last sample is at 2300 and there
                // were two real laps, a lap with id 3 starts at 2100 and lasts 200.
                LapRecord postLap = new LapRecord(lapNum, trackEnd, holder.getTimestamp() - trackEnd);
                laps.add(postLap);
                Collections.sort(laps, new TrackItemOrderComparator(this));
            }


        }
        first.close();

    }

    /**
     * Falls back to a fixed centre at zoom 17 when the polyline is null or empty.
     */
    private void zoomToTrack(Polyline track) {

        if (track != null && track.getPoints().size() > 0) {
            fitCameraToPolyline(track);

        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(42.293816, -83.231701), 17));
        }
    }

    /**
     * Fits the whole polyline with 72 pixels of padding, then scrolls the camera sideways by 56
     * dp. Finally it records the resulting zoom and turns camera following off.
     */
    private void fitCameraToPolyline(Polyline track) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : track.getPoints()) {
            builder.include(latlng);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 72));
        // 56 dp becomes pixels with the display density, for example 112 pixels at density 2.0.
        float pixelDelta = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        map.moveCamera(CameraUpdateFactory.scrollBy(pixelDelta, 0));
        zoomLevel = map.getCameraPosition().zoom;
        followCamera = false;
    }


    /**
     * The elapsed time since the lap start, clamped at zero so a position before the lap start
     * shows zero, is divided by 1000 before formatting. For example a difference of 65000 is
     * formatted as 65.
     */
    private void updateTimer() {

        long miliSeconds = (currentMonoTime - runData.getLapStart());
        if (miliSeconds < 0) miliSeconds = 0;
        mTimer.setText(DisplayFormatter.formatDuration(miliSeconds / 1000));

    }

    /**
     * Shows how far the replay is from the sample lap, red when the gap is positive and green
     * otherwise. It runs only when there is a run polyline and a current lap time.
     */
    private void updateGapTime() {

        updateTimer();

        if (runPolyline != null && hasLapTime) {
            LapData ghost = runData.getRunSample();
            LapRecord currentLap = runData.getLap(currentLapIndex);
            // The gap is computed only when the current lap is not the sample lap itself, which
            // the code tells apart by a different duration; an equal duration shows zero on green.
            if (ghost == null || currentLap == null || ghost.getDurationMicros() != currentLap.getDurationMicros()) {

                if (runData.isPlaying()) {

                    // The gap is the coordinator's replay time negated, and it is divided by 1000
                    // before formatting; when the coordinator is not playing, the old gap text
                    // stays.
                    long gap = -runData.getReplayTime();
                    mGapTimeBackground.setBackground(gap > 0 ? redBackground : greenBackground);
                    mGapTime.setText(DisplayFormatter.formatLapTime(gap / 1000, true));
                }
            } else {
                // The current lap has the sample's duration, so the gap shows zero on green.
                mGapTime.setText(getString(R.string.time_00_00_000));
                mGapTimeBackground.setBackground(greenBackground);
            }
        }
    }

    /**
     * Without a run polyline the bar follows the video, and the last-lap text follows the
     * coordinator's lap index. With a run, it shows the share of time from the lap start to the
     * run's end.
     */
    private void updateSeekBar() {

        if (runPolyline == null) {
            double progress;
            if (mReplayWindow.getVideoLength() != 0) {
                // For example position 30000 of length 120000 gives 25 percent and bar progress
                // 25000; a zero length gives 0.
                progress = ((double) mReplayWindow.getCurrentPosition() * 100) / mReplayWindow.getVideoLength();
            } else {
                progress = 0;
            }
            final ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", (int) (progress * 1000));

            // The animation takes 30 ms, a little less than the 33 ms refresh interval, so each
            // animation ends before the next refresh.
            progressAnimator.setDuration(30);
            progressAnimator.setInterpolator(progressInterpolator);
            progressAnimator.start();

            int lapIndex = runData.getLapIndex();

            LapRecord lap = runData.getLap(lapIndex);
            long duration = lap != null ? lap.getDurationMicros() : 0;
            // As in updateMarkers, only laps from index 2 onward with a positive duration show a
            // time.
            if (duration > 0 && lapIndex >  1) {
                mLastLap.setText(DisplayFormatter.formatLapTime(duration / 1000, false));
            } else {
                mLastLap.setText(getString(R.string.min_sec_mil_dash));
            }
        } else {
            // progress is measured from the lap start to the end of the run.

        long startTime = runData.getLapStart();
        long endTime = runData.getEndTime();

        long currentDelta = (currentMonoTime - startTime);
        long totalDelta = (endTime - startTime);
        // For example start 1000, end 5000 and current 2000 give 25 percent, so progress is 25000
        // of 100000; a run whose end equals its start gives 0.
        double progress = totalDelta != 0 ? ((double) currentDelta * 100) / totalDelta : 0.0;

        final ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mSeekBar, "progress", (int) (progress * 1000));

        progressAnimator.setDuration(30);
        progressAnimator.setInterpolator(progressInterpolator);
        progressAnimator.start();
    }

    }

    /**
     * Turns the coordinator's values into gauge fractions and labels. Speed in tenths of km/h is
     * divided by 10 and then by the gauge maximum, so 1234 with a maximum of 200 gives a needle at
     * 0.617.
     */
    final void updateGauges() {
        mGaugeLayout.setSpeedNeedle((float)(runData.getSpeedKmphE1() / 10.0 /
                getResources().getInteger(R.integer.gauge_speed_max_kmph)));
        mGaugeLayout.setSpeedText(speedFormatter.formatSpeed(runData.getSpeedKmphE1()));
        mGaugeLayout.setTachNeedle((float) runData.getRpm() / getResources().getInteger(R.integer.gauge_rpm_max));
        mGaugeLayout.setTachText(String.valueOf(runData.getRpm()));
        // Pedal percentages are mapped to 0..1 by dividing by 100.
        mGaugeLayout.setThrottleLevel(runData.getAccelPedalPercent()/100f);
        mGaugeLayout.setBrakeLevel(runData.getBrakePedalPercent()/100f);
        mGaugeLayout.setSteeringWheel(runData.getSteeringWheelAngle());
        mGaugeLayout.setGear(DisplayFormatter.getGearLabel(runData.getGear()));
    }

    /**
     * The coordinator's completion is handed to the main-looper handler so resetReplay and its
     * view changes run on the main thread.
     */
    @Override
    public void onComplete() {
        handler.post(() -> resetReplay());
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A finished video ends playback only when there is no run polyline, since then the video
        // drives the replay; the handler check skips the reset after onDestroy.
        if (runPolyline == null && handler != null) {
            handler.post(() -> resetReplay());
        }
    }

    @Override
    public void onAudioFocusLost() {
    }

    /**
     * Playback resumes only if the fragment is resumed, the user has not paused and the video is
     * not already playing.
     */
    @Override
    public void onAudioFocusGained() {
        if (isResumed() && !userPaused && !mReplayWindow.isPlaying()) {
            setPaused(false);
        }
    }

    /**
     * Locking hides the gauges and forces a pause, and it sets userPaused so that unlocking does
     * not start playback. Unlocking shows the gauges and returns to whatever pause state the user
     * chose.
     */
    @Override
    public void setLockedOut(boolean locked) {
        lockedOut = locked;
        // Before loading finishes the seek bar stays disabled; onPostExecute calls this method
        // again once loaded is true.
        if (loaded && mSeekBar != null) {
            mSeekBar.setEnabled(!lockedOut);
        }
        mPlayPauseButton.setEnabled(!lockedOut);
        if (lockedOut) {
            mGaugeLayout.setVisibility(View.GONE);
            userPaused = true;
            setPaused(true);
        } else {
            mGaugeLayout.setVisibility(View.VISIBLE);
            setPaused(userPaused);
        }
    }

    public void showLineMarkers(boolean showMarkers) {
        // the start/finish markers and their ground overlays are shown alternately
        if (startLineMarker != null) {
            startLineMarker.setVisible(showMarkers);
        }
        if (startLineOverlay != null) {
            startLineOverlay.setVisible(!showMarkers);
        }
        if (finishLineMarker != null) {
            finishLineMarker.setVisible(showMarkers);
        }
        if (finishLineOverlay != null) {
            finishLineOverlay.setVisible(!showMarkers);
        }
    }

    /**
     * The run id is the only argument set; onCreate reads it with -1 as the default.
     */
    public static ProjectedRunReviewTrackFragment newInstance(long runId) {

        Bundle args = new Bundle();
        args.putLong("run_id", runId);
        return createWithArgs(args);
    }



    /**
     * Restores state from saved state when present, otherwise from the arguments, then loads the
     * run records and builds the coordinator. Both must be ready before onCreateView, which reads
     * runRecord and runData.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is bound to the main looper, so every posted ticker and reset runs on the UI
        // thread.
        handler = new Handler(getContext().getMainLooper());
        speedFormatter = new DistanceUnits(getContext());

        // Saved state wins over arguments. The arguments can give only run id, zoom, seek time and
        // big-map mode, and the other fields keep their defaults.
        if (savedInstanceState != null) {
            runId = savedInstanceState.getLong("run_id");
            zoomLevel = savedInstanceState.getFloat("zoom_level");
            seekTimeSec = savedInstanceState.getInt("seek_time");
            bigMap = savedInstanceState.getBoolean("big_map");
            userPaused = savedInstanceState.getBoolean("user_paused");
            mapState = savedInstanceState.getBundle("map_bundle");
            currentMonoTime = savedInstanceState.getLong("current_mono");
            lockedOut = savedInstanceState.getBoolean("lockout");
            controlPanelVisible = savedInstanceState.getBoolean("control_panel");
        } else if (getArguments() != null) {
            runId = getArguments().getLong("run_id", -1);
            zoomLevel = getArguments().getFloat("zoom_level", 16);
            seekTimeSec = getArguments().getInt("seek_time", 0);
            bigMap = getArguments().getBoolean("big_map", true);
        }

        // loadRunRecords needs runId, which the branches above set.
        loadRunRecords();
        greenBackground = getContext().getDrawable(R.drawable.item_bg_green_full_opaque);
        redBackground = getContext().getDrawable(R.drawable.item_bg_red_full_opaque);
        // The coordinator is loaded here so onCreateView can read its sample lap; RunLoadTask
        // later loads the run again along with its laps.
        runData = new RunReplayCoordinator(getContext());
        runData.load(runId);
        runData.setCompleteListener(this);

    }

    /**
     * Requests the map only when none is held, and reopens the video that onStop released.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (map == null) {
            // start loading the map
            mMapView.getMapAsync(this);
        }
        initReplayVideo();

    }


    /**
     * Pausing remembers the video position in seekTimeSec and stops the ticker. Playing seeks the
     * video back to that position, restarts the playback clock from currentMonoTime at the current
     * moment and posts the ticker after one refresh interval.
     */
    public void setPaused(boolean pauseIt) {

        if (pauseIt) {
            if (hasVideo) {
                mReplayWindow.pause();
                // Saved here so that resuming, a saved state or initReplayVideo can continue the
                // video from this point.
                seekTimeSec = mReplayWindow.getCurrentPosition();
            }
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_play_statelist));

            handler.removeCallbacks(progressTicker);
        } else {
            if (hasVideo) {
                mReplayWindow.seekTo(seekTimeSec);
                mReplayWindow.resume();
            }
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_pause_statelist));
            // A new clock is built from currentMonoTime, so playback continues from the position
            // reached before the pause or seek.
            playbackClock = new Extrapolator(1000000L, new Date(), currentMonoTime);
            
            handler.postDelayed(progressTicker, refreshIntervalMs);
        }
    }

    /**
     * Stops the ticker and pauses playback; userPaused is left unchanged, so it still records the
     * user's choice.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressTicker);
        if (mMapView != null) {
            mMapView.onPause();
        }
        setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // While RunLoadTask still fills runData, its onPostExecute brings these up to date.
        if (loaded) {
            updateMarkers();
            updateGapTime();
            updateGauges();
        }
        // The control panel and replay mode saved in the fields are applied again to the views.
        setControlPanelVisible(controlPanelVisible);
        if (!bigMap) {
            enterReplayMode();
        }
    }

    /**
     * The video player is released on every stop; onStart calls initReplayVideo to open it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mReplayWindow.release();
    }

    /**
     * Releases the coordinator and drops the run record and handler; onCompletion checks the
     * handler for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        runData.release();
        runRecord = null;
        handler = null;
    }

    /**
     * Forwards destruction to the MapView and clears the map, so the next view gets a new map from
     * onStart. It also cancels a load still running and unbinds the views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (map != null) {
            map.clear();
            map = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        currentPositionMarker = null;
        ghostMarker = null;
        unbinder.unbind();
        unbinder = null;
    }

    /**
     * Uses the same keys that onCreate reads back. The MapView writes its own state into mapState,
     * which is then stored under "map_bundle".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("zoom_level", zoomLevel);
        outState.putLong("run_id", runId);
        outState.putInt("seek_time", seekTimeSec);
        outState.putBoolean("big_map", bigMap);
        outState.putBoolean("user_paused", userPaused);
        outState.putLong("current_mono",currentMonoTime);
        outState.putBoolean("lockout", lockedOut);
        outState.putBoolean("control_panel", controlPanelVisible);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(mapState);
            outState.putBundle("map_bundle", mapState);
        }
    }

    /**
     * Needs currentPositionMarker, which onMapReady creates, and the map, which the caller checks.
     * It adds a hidden ghost marker when there is a sample lap, then refreshes the markers and
     * reapplies the zoom.
     */
    private void addGhostMarker() {
        if (runData.getRunSample() != null) {
            MarkerOptions options = new MarkerOptions().flat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_marker_ghost_nodpi)).draggable(false)
                    .position(currentPositionMarker.getPosition()).anchor(0.5f, 0.5f).visible(false)
                    .zIndex(5.0f);
            ghostMarker = map.addMarker(options);
        }
        updateMarkers();
        applyZoom();
    }
}
