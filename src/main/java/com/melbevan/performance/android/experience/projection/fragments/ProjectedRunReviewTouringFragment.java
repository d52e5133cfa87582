/*
 * Replays a recorded run: the route is drawn on a map with a rotating position marker, dashboard
 * gauges and stats follow the replayed sample, and a recorded video plays alongside when one
 * exists. onCreate reads the run record and builds the RunReplayCoordinator. onCreateView starts
 * RunTrackLoadTask, which loads the run and builds the route in the background, then draws it once
 * the map from onMapReady exists; only after that does mapReady unlock play and seeking. The
 * playback position is currentMonoTime, in milliseconds on the run's time base offset by the lap
 * start. setPlaying posts progressUpdater through handler, and updateUi pushes the position into
 * the marker, stats, gauges and seek bar. Completion from either the coordinator or the media
 * player rewinds to the lap start and pauses.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.Log;
import android.util.Pair;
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

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.map.MapStyler;
import com.melbevan.performance.android.experience.services.racestate.DashboardState;
import com.melbevan.performance.android.experience.trackcreation.TrackCreationTask;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.tracks.MapPolylineBuilder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.ui.utilities.VideoView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ProjectedRunReviewTouringFragment extends LockoutFragment implements
        OnMapReadyCallback, VideoView.AudioFocusListener,
        RunReplayCoordinator.CompletionListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = "PrjctdRunTourRevFrgmnt";
    /**
     * Bundle keys shared by the creation arguments read in onCreate and the saved state written in
     * onSaveInstanceState, so both paths restore the same fields.
     */
    private static final String RUN_ID = "run_id";
    private static final String ZOOM_LEVEL = "zoom_level";
    private static final String TIME_SEC = "seek_time";
    private static final String BIG_MAP = "big_map";
    private static final String PLAY_PAUSE = "user_paused";
    private static final String CONTROL_PANEL = "control_panel";
    private static final String MAP_BUNDLE = "map_bundle";
    private static final String LOCKOUT = "lockout";
    private static final String CURRENT_MONO = "current_mono";
    public static final Integer DEFAULT_REQUEST_CODE = 33;

    private final long replayLimitMs = 33000000;

    private final int defaultPlaybackRate = 1;
    private final int maxTrackCount = 35;
    int seekStep = 33;

    /**
     * Per-instance creation timestamp from the monotonic nanosecond clock; it is unaffected by
     * wall-clock changes.
     */
    long startNanos = System.nanoTime();
    private Bundle mapState = new Bundle();
    /**
     * Wall-clock-driven estimator of playback time; setPlaying replaces it with one based at the
     * current currentMonoTime each time playback starts, and seekToProgress rebases it.
     */
    Extrapolator playbackClock = new Extrapolator(1000000l, new Date(), 0);
    final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Playback position in milliseconds, offset by the coordinator's lap start; -1 means not yet
     * positioned, and RunTrackLoadTask then sets it to the lap start. A restored value is kept.
     */
    long currentMonoTime = -1;
    /**
     * True while the map, stats and gauges are shown. False when the video window is enlarged, in
     * which case updateUi refreshes only the seek bar.
     */
    boolean showBigMap = true;
    private int seekTimeSec;
    private long runId;
    private float zoomLevel = 16.0f;

    /**
     * Play state chosen by the user; true means paused, so a freshly created fragment starts
     * paused.
     */
    boolean userPaused = true;
    private boolean controlPanelVisible = true;
    private boolean hasVideo = false;
    /**
     * True while the run is loading or the seek bar is held down; onComplete skips its rewind
     * while this is set.
     */
    boolean isLoading = false;
    boolean seekPending = false;
    /**
     * When true, updateMarker recentres the camera on the marker each update; touching the map
     * cover or a finished route load turns it off, and the locate button turns it back on.
     */
    private boolean followCamera = true;
    private boolean lockedOut = false;
    /**
     * Set by RunTrackLoadTask when the load finishes, not by onMapReady; the play button and seek
     * bar stay inert until then.
     */
    private boolean mapReady = false;

    /**
     * Held so onDestroyView can cancel an unfinished load; cleared by the task itself when it
     * finishes or is cancelled.
     */
    private RunTrackLoadTask loadTask = null;

    private GoogleMap map;
    private ColorStateList greenTint;
    private ColorStateList redTint;

    private DistanceUnits units;

    private Polyline trackLine;
    private Marker positionMarker;

    RunReplayCoordinator runPlayer;
    PrimaryFontTextView mAnnouncementText;
    private RunHolder runData;

    MapView mMapView;
    View mMapCover;
    SeekBar mSeekBar;
    View mBigMapButton;

    PrimaryFontTextView mTimeValue;
    PrimaryFontTextView mDistanceLabel;
    View mDistanceLabelKilometersSpacer;
    View mDistanceLabelMilesSpacer;
    PrimaryFontTextView mDistanceValue;

    GaugeLayout mGaugeLayout;

    RelativeLayout mSlidingControlPanel;
    ImageButton mZoomIn;
    ImageButton mZoomOut;
    LinearLayout mZoomControls;
    LinearLayout mTouringStats;
    ImageButton mPlayPauseButton;
    ImageButton mCreateTrackButton;
    ImageButton mGoButton;

    ImageButton mListButton;
    ImageButton mLocateButton;
    ProgressBar mRunLoadingBar;
    ImageView mGradientHole;
    private Unbinder unbinder;

    VideoView mReplayWindow;
    Handler handler;
    /**
     * Four layouts for the video window: default comes from the inflated layout, expanded is a
     * fixed 711 by 400 box used when the map is collapsed, collapsed is the default with zero
     * height, and active is whichever initVideo chose for the map view.
     */
    private RelativeLayout.LayoutParams expandedReplayParams;
    private RelativeLayout.LayoutParams defaultReplayParams;
    private RelativeLayout.LayoutParams collapsedReplayParams;
    private RelativeLayout.LayoutParams activeReplayParams;
    DashboardState raceState;

    private GestureDetector gestureDetector;
    /**
     * Posted by setPlaying and the seek bar touch handler; every path that posts it first removes
     * or follows a removal, so a single loop stays queued.
     */
    private Runnable progressUpdater = new ProjectedRunReviewTouringUpdater(this);

    private static ProjectedRunReviewTouringFragment  create(final Bundle args) {
        ProjectedRunReviewTouringFragment fragment = new ProjectedRunReviewTouringFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fits the camera to every point of the route with 40 pixels of padding. An empty or null
     * route falls back to a fixed position at zoom 17, because LatLngBounds.Builder cannot build
     * from no points.
     */
    private CameraUpdate buildCameraUpdate(final List<LatLng> track) {

        if(track != null && track.size() > 0){
            LatLngBounds bounds = buildBounds(track);
            return CameraUpdateFactory.newLatLngBounds(bounds, 40);
        }else {
            return CameraUpdateFactory.newLatLngZoom(new LatLng(42.293816,-83.231701),17);
        }
    }

    /**
     * Maps a seek bar position to a run time: the fraction progress / max goes to the coordinator,
     * whose result is used as seconds from the lap start. For example, with max 100000 and
     * progress 25000, getTimeAt(0.25) gives the offset. currentMonoTime becomes that offset times
     * 1000 plus the lap start, the clock is rebased there, and the marker seek happens only while
     * the map is shown.
     */
    final void seekToProgress(int progress, int max) {
        seekTimeSec = (int) runPlayer.getTimeAt(progress * 1.0 / max);
        if(hasVideo) {
            mReplayWindow.seekTo(seekTimeSec);
            mReplayWindow.setResumeTime(seekTimeSec);
        }
        currentMonoTime = seekTimeSec * 1000L + runPlayer.getLapStart();
        playbackClock.setBase(new Date(), currentMonoTime);
        // Reads the time back through the freshly based clock, so currentMonoTime matches what the
        // clock reports from this moment on.
        currentMonoTime = playbackClock.estimateDistance(new Date());
        if(showBigMap) {
            runPlayer.startSeek(currentMonoTime, true);
        }
    }

    private LatLngBounds buildBounds(List<LatLng> track) {
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();

        for (LatLng latLng : track) {
            boundBuilder.include(latLng);
        }

        return boundBuilder.build();
    }

    public static ProjectedRunReviewTouringFragment  newInstance(long id) {
        final Bundle args = new Bundle();
        args.putLong(RUN_ID, id);
        return create(args);
    }

    /**
     * Stores this run's video mode as the default overlay and resets the default run mode in the
     * app's default preferences, then swaps the main container to the run mode screen with that
     * video mode.
     */
    public void onClick_goButton(final View view){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        editor.putInt("pref_default_video_overlay", runData.getVideoMode());
        editor.putInt("pref_default_run_mode", 0);
        editor.apply();
        getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedRunModeFragment.newInstanceWithOptions(true, runData.getVideoMode())).commit();
    }

    /**
     * Shows the panel by starting it transparent and 20 pixels low, then fading and sliding it up
     * over 200 ms; bringToFront keeps it above the map. Hiding reverses the motion and hands the
     * end of the animation to the hide listener.
     */
    private void animateControlPanel(final boolean slidingControlPanelVisible) {
        ViewPropertyAnimator animation;
        if(slidingControlPanelVisible) {
            mSlidingControlPanel.setAlpha(0f);
            mSlidingControlPanel.setTranslationY(20);
            mSlidingControlPanel.setVisibility(View.VISIBLE);
            mSlidingControlPanel.bringToFront();

            animation = mSlidingControlPanel.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(200)
                    .setInterpolator(new FastOutSlowInInterpolator());
        }else {
            animation = mSlidingControlPanel.animate()
                    .translationY(20)
                    .alpha(0f)
                    .setDuration(200)
                    .setListener(new ProjectedRunReviewTouringHideListener(this));

        }
        animation.start();
    }

    /**
     * Runs on every onStart because onStop releases the video window. The window stays collapsed
     * to zero height unless the run's file, the video directory plus the run's video path plus
     * .mp4, exists and setVideoPath succeeds; a missing file in a non-empty directory also hides
     * the window.
     */
    private void initVideo(){
        Log.v(TAG, " initVideo");
        mReplayWindow.reinitialize();

        final File dir = new File(RunHolder.videoDirectory);
        File[] files = null;
        activeReplayParams = collapsedReplayParams;
        if(dir.exists()){
            files = dir.listFiles();
            if(files.length != 0){
                final String videoPath = RunHolder.videoDirectory + runData.getVideoPath()+".mp4";
                File video = new File(videoPath);
                if(video.exists()) {
                    hasVideo = true;
                    try {
                        mReplayWindow.setVideoPath(videoPath);
                        activeReplayParams = defaultReplayParams;
                    } catch (IOException e) {
                        Log.e(TAG, "setVideoPath has thrown IOException...", e);
                    }
                    // Restores the last saved position and registers this fragment for media
                    // completion and audio focus callbacks, which drive the rewind and the resume
                    // after focus returns.
                    mReplayWindow.seekTo(seekTimeSec);
                    mReplayWindow.setOnCompletionListener(this);
                    mReplayWindow.setAudioFocusInterface(this);
                }else{
                    mReplayWindow.setVisibility(View.INVISIBLE);
                }
            }
        }
        mReplayWindow.setLayoutParams(activeReplayParams);
    }

    /**
     * Rewinds to the lap start: the coordinator is reset and seeked there, the video returns to 0,
     * and the elapsed time is recomputed from the rewound position before the UI refreshes.
     * setPlaying(true) leaves playback paused with the play icon, matching userPaused.
     */
    private void onPlaybackComplete() {
        userPaused = true;
        runPlayer.reset();
        currentMonoTime = runPlayer.getLapStart();
        runPlayer.startSeek(currentMonoTime, false);
        if(hasVideo) mReplayWindow.seekTo(0);

        runPlayer.reset();
        long elapsedSec =(currentMonoTime - runPlayer.getLapStart()) / 1000;
        if(raceState != null) {
            raceState.setElapsedTime(elapsedSec);
        }
        updateUi();
        setPlaying(true);
        mMapView.invalidate();
    }

    /**
     * The gesture detector sees seek bar touches first. A consumed gesture resumes playback if the
     * user had it playing, but returns false so the seek bar still receives the event. Press
     * pauses the video and marks loading so a completion during the drag does not rewind. Release
     * seeks to the chosen position and resumes.
     */
    private void setupListeners(){
        final ProjectedRunReviewTouringTapListener gestureListener = new ProjectedRunReviewTouringTapListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        mSeekBar.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            // here we need to allow the gestures to take precedence
            if(gestureDetector.onTouchEvent(motionEvent)){
                isLoading = false;
                if(!userPaused && !lockedOut) {
                    handler.postDelayed(progressUpdater, 1);
                    if(hasVideo) mReplayWindow.resume();
                }
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                isLoading = false;
                seekToProgress(mSeekBar.getProgress(), mSeekBar.getMax());
                if(!userPaused && !lockedOut) {
                    handler.postDelayed(progressUpdater, 1);
                    if (hasVideo) mReplayWindow.resume();
                }
                return true;
            }else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                isLoading = true;
                mReplayWindow.pause();
                return true;
            }
            return false;
        });
        // Scale 0 to 100000 gives three decimal places of percent; animateSeekBar multiplies
        // percent by 1000 to fill it.
        mSeekBar.setMax(100000);
        mSeekBar.setOnSeekBarChangeListener(new ProjectedRunReviewTouringSeekListener(this));
        // Any touch on the map area toggles the control panel and stops following the marker,
        // including a running camera animation. Returning false lets the map still handle the
        // touch.
        mMapCover.setOnTouchListener((View view, MotionEvent motionEvent) -> {
            toggleControlPanel();
            followCamera = false;
            if(map != null)map.stopAnimation();
            return false;
        });
        // Stays disabled until the load finishes and setLockedOut enables it.
        mSeekBar.setEnabled(false);
    }

    /**
     * Toggles the sliding control panel and animates it in or out.
     */
    private void toggleControlPanel(){
        controlPanelVisible = !controlPanelVisible;
        animateControlPanel(controlPanelVisible);
    }

    /**
     * Gauge values come from raceState, except the steering angle, which is read from the
     * coordinator directly.
     */
    private void updateGauges(){
        mGaugeLayout.setSpeedNeedle(raceState.getSpeedGauge());
        mGaugeLayout.setSpeedText(raceState.getSpeedText());
        mGaugeLayout.setTachNeedle(raceState.getRpmPercent());
        mGaugeLayout.setTachText(raceState.getGearName());
        mGaugeLayout.setThrottleLevel(raceState.getThrottle());
        mGaugeLayout.setBrakeLevel(raceState.getBrakeLevel());
        mGaugeLayout.setSteeringWheel(runPlayer.getSteeringWheelAngle());
        mGaugeLayout.setGear(raceState.getGearLabel());
    }

    /**
     * Stats, marker and gauges are refreshed only while the map is shown; the seek bar is
     * refreshed in both layouts.
     */
    final void updateUi() {
        if(showBigMap) {
            updateStats();
            updateMarker();
            updateGauges();
        }
        animateSeekBar();
    }

    /**
     * Without a route, progress follows the video. With a route it follows the run time: for a lap
     * of 120000 ms and currentMonoTime 30000 ms past the lap start, percent is 25 and progress
     * 25000 of 100000. A zero length gives 0. Each step animates linearly over 30 ms to avoid
     * jumps.
     */
    private void animateSeekBar(){
        int progress;
        ObjectAnimator pAnim;
        if(trackLine == null){
            long vidLength = mReplayWindow.getVideoLength();
            double percent = (vidLength != 0)?mReplayWindow.getCurrentPosition()*100.0/vidLength:0;
            progress = (int)(percent * 1000);
            pAnim = ObjectAnimator.ofInt(mSeekBar, "progress", progress);
        }else{
            long runStart = runPlayer.getLapStart();
            long runEnd = runPlayer.getEndTime();

            long current = currentMonoTime-runStart;
            long runMax = runEnd - runStart;

            double percent = (runMax != 0)?current*100.0/runMax:0;
            progress = (int)(percent * 1000);
            pAnim = ObjectAnimator.ofInt(mSeekBar, "progress", progress);
        }
        pAnim.setDuration(30);
        pAnim.setInterpolator(linearInterpolator);
        pAnim.start();
    }

    private void updateStats(){
        mTimeValue.setText(raceState.getElapsedTime());
        mDistanceValue.setText(units.formatDistanceValue((float)runPlayer.getSampleDistance()));
    }

    /**
     * Returns the video window to the layout chosen by initVideo and shows the map, stats, zoom
     * controls and gauges; the big map button is hidden, since the map is already big.
     */
    private void expandMap(){
        mReplayWindow.setLayoutParams(activeReplayParams);
        mBigMapButton.setVisibility(View.INVISIBLE);
        mBigMapButton.setClickable(false);
        showBigMap = true;
        mMapView.setVisibility(View.VISIBLE);
        mTouringStats.setVisibility(View.VISIBLE);
        mZoomControls.setVisibility(View.VISIBLE);
        mGaugeLayout.setVisibility(View.VISIBLE);
        mReplayWindow.setClickable(true);
    }

    /**
     * Enlarges the video to the fixed expanded box and hides the map-side views. The video window
     * stops taking clicks, so only the big map button can undo this.
     */
    private void collapseMap(){
        // set the big map button to active
        mReplayWindow.setLayoutParams(expandedReplayParams);
        mBigMapButton.setVisibility(View.VISIBLE);
        mBigMapButton.setClickable(true);
        showBigMap = false;
        mMapView.setVisibility(View.INVISIBLE);
        mZoomControls.setVisibility(View.INVISIBLE);
        mTouringStats.setVisibility(View.INVISIBLE);
        mGaugeLayout.setVisibility(View.INVISIBLE);
        mReplayWindow.setClickable(false);
    }

    /**
     * Only acts once a route is drawn. The marker takes the interpolated position and heading.
     * While following, the camera jumps without animation to keep up with frequent updates, using
     * the last chosen zoom.
     */
    private void updateMarker(){
        if(trackLine != null) {
            LatLng start = runPlayer.getInterpolatedPosition();

            positionMarker.setPosition(start);
            positionMarker.setRotation(runPlayer.getHeading());
            positionMarker.setVisible(true);
            if(followCamera){
                final CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(start, zoomLevel);
                map.moveCamera(upd);
            }
        }
    }

    /**
     * Animates to zoomLevel, which the zoom buttons have already clamped.
     */
    private void zoomMap(){
        final CameraUpdate upd = CameraUpdateFactory.zoomTo(zoomLevel);
        map.animateCamera(upd);
    }

    /**
     * Lockout forces a pause, sets userPaused so it is not undone by the audio focus callback, and
     * hides the gauges. Lifting it restores the user's own play state. The seek bar is only
     * enabled once loading has finished.
     */
    @Override
    public void setLockedOut(boolean lockedOut) {
        this.lockedOut = lockedOut;
        if(mapReady)mSeekBar.setEnabled(!lockedOut);
        mPlayPauseButton.setEnabled(!lockedOut);
        if(this.lockedOut){
            mGaugeLayout.setVisibility(View.GONE);
            userPaused = true;
            setPlaying(true);
        }else{
            setPlaying(userPaused);
            mGaugeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * toggle true pauses and false plays. Pausing saves the video position into seekTimeSec so the
     * next play resumes there. Playing rebases the clock at the current run time and starts the
     * updater loop after 1 ms.
     */
    public void setPlaying(boolean toggle) {
        handler.removeCallbacks(progressUpdater);
        if(toggle){
            // pause
            if(hasVideo) {
                mReplayWindow.pause();
                seekTimeSec = mReplayWindow.getCurrentPosition();
            }
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_play_statelist));
        }else{
            if(hasVideo) {
                mReplayWindow.seekTo(seekTimeSec);
                mReplayWindow.resume();
            }
            // start
            mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_pause_statelist));
            playbackClock = new Extrapolator(1000000l, new Date(), currentMonoTime);
            handler.postDelayed(progressUpdater , 1);
        }
    }

    /**
     * Resumes only if the fragment is in the foreground, the user has not paused and the video is
     * not already running.
     */
    @Override
    public void onAudioFocusGained() {
        if(isResumed() && !userPaused && !mReplayWindow.isPlaying()){
            setPlaying(false);
        }
    }

    @Override
    public void onAudioFocusLost() {
    }

    public void onClick_bigMapButton(final View view) {
        expandMap();
        updateUi();
    }

    public void onClick_createTrack(final View view){
        final TrackCreationTask task = new TrackCreationTask(mAnnouncementText, mCreateTrackButton, runId, handler, getContext());
        task.execute(runId);
    }

    /**
     * Keeps the zoom the user last chose, so that following does not snap back to the old level.
     */
    public void onClick_gpsLock(final View view) {
        zoomLevel = map.getCameraPosition().zoom;
        followCamera = true;
        updateMarker();
    }

    /**
     * Ignored until the load finishes; afterwards it flips the user's play state and applies it.
     */
    public void onClick_playPauseButton(final View view) {
        if(mapReady) {
            userPaused = !userPaused;
            setPlaying(userPaused);
        }
    }

    public void onClick_replayWindow(final View view) {
        collapseMap();
    }

    public void onClick_runListButton(final View view){
        getFragmentManager().beginTransaction().replace(R.id.main_container, ProjectedViewRunsFragment.newInstance()).commit();
    }

    /**
     * Caps at 18, the same maximum zoom set on the map in onMapReady.
     */
    public void onClick_zoomIn(final View view) {
        zoomLevel = Math.min(18, map.getCameraPosition().zoom + 1);
        zoomMap();
    }

    /**
     * Floors at 1, the same minimum zoom set on the map in onMapReady.
     */
    public void onClick_zoomOut(final View view) {
        zoomLevel = Math.max(1, map.getCameraPosition().zoom - 1);
        zoomMap();
    }

    @Override
    public void onComplete() {
        // Rewind to the start of the run unless the seek bar is being dragged or the run is loading
        if(!isLoading) {
            // Posted to the handler, which runs on the main looper, so the rewind touches views on
            // the UI thread.
            handler.post(this::onPlaybackComplete);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Video completion rewinds only when no route is drawn, that is when the seek bar follows
        // the video. The null check covers callbacks after onDestroy has cleared the handler.
        if(trackLine == null && handler != null) handler.post(this::onPlaybackComplete);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(getContext().getMainLooper());
        units = new DistanceUnits(getContext());
        // Saved state takes precedence over the creation arguments; with arguments only, a missing
        // run id becomes -1.
        if (savedInstanceState != null) {
            runId = savedInstanceState.getLong(RUN_ID);
            zoomLevel = savedInstanceState.getFloat(ZOOM_LEVEL);
            seekTimeSec = savedInstanceState.getInt(TIME_SEC);
            showBigMap = savedInstanceState.getBoolean(BIG_MAP);
            userPaused = savedInstanceState.getBoolean(PLAY_PAUSE);
            mapState = savedInstanceState.getBundle(MAP_BUNDLE);
            currentMonoTime = savedInstanceState.getLong(CURRENT_MONO);
            lockedOut = savedInstanceState.getBoolean(LOCKOUT);
            controlPanelVisible = savedInstanceState.getBoolean(CONTROL_PANEL);
        }else if(getArguments() != null) {
            final Bundle args = getArguments();
            runId = args.getLong(RUN_ID, -1);
            zoomLevel = args.getFloat(ZOOM_LEVEL, 16.0f);
            seekTimeSec = args.getInt(TIME_SEC, 0);
            showBigMap = args.getBoolean(BIG_MAP, true);
        }
        // The run record is read synchronously on the main thread before any view exists, because
        // onCreateView and onMapReady read runData.
        final RunDbAdapter helper = new RunDbAdapter(getContext());
        helper.open();

        final Cursor data = helper.queryRunByIdNoImage(runId);
        runData = RunHolder.fromCursor(data);
        data.close();

        helper.close();

        greenTint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.med_green));
        redTint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.accent_red));
        // The coordinator reports the end of the replay back to onComplete.
        runPlayer = new RunReplayCoordinator(getContext());
        runPlayer.setCompleteListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Async
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_projected_run_review_touring, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The route load starts at once. isLoading stays true and the spinner shows until
        // onPostExecute clears them.
        loadTask = new RunTrackLoadTask();
        mRunLoadingBar.setVisibility(View.VISIBLE);
        loadTask.execute(runId);

        // Gradient hole
        mGradientHole.setImageDrawable(getResources().getDrawable(R.drawable.hole, null));
        isLoading = true;

        // The default params are the layout's own object; the collapsed ones are a copy, so
        // setting its height to 0 leaves the default untouched.
        defaultReplayParams = (RelativeLayout.LayoutParams) mReplayWindow.getLayoutParams();
        expandedReplayParams = new RelativeLayout.LayoutParams(711,400);
        expandedReplayParams.setMarginStart(45);
        collapsedReplayParams = new RelativeLayout.LayoutParams(defaultReplayParams);
        collapsedReplayParams.height = 0;
        activeReplayParams = collapsedReplayParams;
        raceState = new DashboardState(getContext());

        // A front-camera recording gets a different background on the big map button.
        if(runData.getVideoMode() == Camera.CameraInfo.CAMERA_FACING_FRONT){
            mBigMapButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.big_map_button));
        }

        // MapView needs its lifecycle calls forwarded; the saved state lets it restore its own
        // camera.
        mMapView.onCreate(savedInstanceState);
        if (map == null) {
            mMapView.getMapAsync(this);
        }
        // Only an exact match of the stored preference text switches the label to kilometres; any
        // other value keeps the layout's defaults.
        if(units.getUnitPreference().equals("Metric(Kilometer)")){
            mDistanceLabel.setText(R.string.kilometers);
            mDistanceLabelKilometersSpacer.setVisibility(View.VISIBLE);
            mDistanceLabelMilesSpacer.setVisibility(View.GONE);
        }

        setupListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (runPlayer != null) {
            runPlayer.release();
            runPlayer = null;
        }
        runData = null;
        // Clearing the handler is why onCompletion checks it for null.
        handler = null;
    }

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
        // Cancelling stops onPostExecute from touching views that are about to be unbound;
        // onCancelled clears the reference.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (raceState != null) {
            raceState = null;
        }
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        Log.v(TAG, " onMapReady");
        // The callback can arrive after the fragment is detached; the map is stored but not set up
        // then.
        if (!isAdded()) return;

        MapStyler.applyStyle(getContext(), map);
        // Styling
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setIndoorEnabled(false);
        map.setTrafficEnabled(false);
        map.setBuildingsEnabled(false);

        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setMinZoomPreference(1);
        map.setMaxZoomPreference(18);
        // Both sides are padded by one standard padding plus one button width, so camera targets
        // centre in the area not covered by the side buttons.
        int hPad = (int)getResources().getDimension(R.dimen.standard_padding) +
                (int)getResources().getDimension(R.dimen.map_button_width);
        map.setPadding(hPad,0,hPad,0);

        // Enabling or disabling the location layer throws SecurityException without location
        // permission, so the failure is only logged.
        try {
            map.setMyLocationEnabled(false);
        } catch (SecurityException e) {
            Log.w(TAG, "GPS permission not available...", e);
        }
        // Initialize position marker
        LatLng start = new LatLng(runData.getLatitudeE7()/10000000d, runData.getLongitudeE7()/10000000d);

        final CameraUpdate upd = CameraUpdateFactory.newLatLngZoom(start, 9);
        map.moveCamera(upd);

        // A flat marker anchored at its centre turns about its middle when updateMarker applies
        // the heading, and z-index 4 keeps it above the route, drawn at 2.
        MarkerOptions markerOpts = new MarkerOptions()
                .flat(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hmi_current_mini_nodpi))
                .draggable(false)
                .position(start)
                .anchor(0.5f,0.5f)
                .zIndex(4);
        positionMarker = map.addMarker(markerOpts);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(progressUpdater);
        if (mMapView != null) {
            mMapView.onPause();
        }
        // Pauses playback without changing userPaused, so the user's choice is kept across the
        // pause.
        setPlaying(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        updateStats();
        updateGauges();
        // Reapplies the current panel state, showing or hiding it to match the saved flag.
        animateControlPanel(controlPanelVisible);
        if(!showBigMap) {
            collapseMap();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);

        args.putFloat(ZOOM_LEVEL, zoomLevel);
        args.putLong(RUN_ID, runId);
        args.putInt(TIME_SEC, seekTimeSec);
        args.putBoolean(BIG_MAP, showBigMap);
        args.putBoolean(PLAY_PAUSE, userPaused);
        args.putLong(CURRENT_MONO, currentMonoTime);
        args.putBoolean(LOCKOUT, lockedOut);
        args.putBoolean(CONTROL_PANEL, controlPanelVisible);

        if (mMapView != null) {
            // The map writes into the reused mapState bundle, which is then stored under its own
            // key for onCreate to restore.
            mMapView.onSaveInstanceState(mapState);
            args.putBundle(MAP_BUNDLE, mapState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which releases the video window, so the video is set up again on
        // each start.
        initVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        mReplayWindow.release();
    }

    /**
     * Loads the run and builds the route in the background, then applies the result on the main
     * thread. The result pairs the route polyline with a camera update that fits it.
     */
    private class RunTrackLoadTask extends AsyncTask<Long, Void, Pair<PolylineOptions, CameraUpdate>> {

        @Override
        protected Pair<PolylineOptions, CameraUpdate> doInBackground(final Long... params) {

            try{
                runPlayer.load(runId);
                runPlayer.reset();
                // The -1 sentinel marks a fresh start; a restored position is kept.
                if(currentMonoTime == -1){
                    currentMonoTime = runPlayer.getLapStart();
                }
                runPlayer.startSeek(currentMonoTime, false);
                PolylineOptions options = MapPolylineBuilder.buildTrackPolyline(getContext(), runId);
                options.color(ContextCompat.getColor(getContext(), R.color.primary_dark));
                options.zIndex(2);
                CameraUpdate upd = buildCameraUpdate(options.getPoints());
                return new Pair<>(options, upd);
            }catch(NullPointerException npe){
                PolylineOptions options = new PolylineOptions();
                CameraUpdate upd = CameraUpdateFactory.zoomOut();
                return new Pair<>(options, upd);
            }
        }

        @Override
        protected void onCancelled(final Pair<PolylineOptions, CameraUpdate> result) {
            clearTaskReference();
        }

        @Override
        protected void onPostExecute(final Pair<PolylineOptions, CameraUpdate> result) {
            // The map can be ready after the load: the route is drawn once it is.
            if (map == null) {
                // If the map arrives after the load, the same result is applied again from the map
                // callback once the map is assigned.
                mMapView.getMapAsync(ready -> onPostExecute(result));
                return;
            }
            if(map != null && result.first.getPoints().size() > 0){
                trackLine = map.addPolyline(result.first);
            }

            // With a drawn route, the marker starts at its first point and the camera animates
            // over 1500 ms to fit the whole route. Following is turned off so the next update does
            // not pull the camera away from this overview.
            if(trackLine != null && trackLine.getPoints().size() > 0){
                positionMarker.setPosition(trackLine.getPoints().get(0));
                map.animateCamera(result.second, 1500, null);
                followCamera = false;
            }
            // Only when the seek lands on a sample are the dashboard values seeded from it and the
            // UI drawn; the elapsed time is the distance from the lap start in whole seconds.
            if(runPlayer.startSeek(currentMonoTime, false)) {
                long elapsedSec = (currentMonoTime - runPlayer.getLapStart()) / 1000;
                raceState.setElapsedTime(elapsedSec);
                raceState.setSpeedFromKmph(runPlayer.getSpeedKmphE1());
                raceState.setRpm(runPlayer.getRpm());
                raceState.setThrottle(runPlayer.getAccelPedalPercent());
                raceState.setBrakeLevel(runPlayer.getBrakePedalPercent());
                updateUi();
            }
            isLoading = false;
            mapReady = true;
            mRunLoadingBar.setVisibility(View.GONE);
            // Reapplying the lockout state now that mapReady is true enables the seek bar and play
            // button unless the fragment is locked out.
            setLockedOut(lockedOut);
            clearTaskReference();
        }

        private void clearTaskReference(){
            loadTask = null;
        }
    }
}
