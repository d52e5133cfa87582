/*
 * Plays back a recorded run's video on a full-screen review screen, with a seek bar, a play/pause
 * button, controls that hide and reappear, and a live lap number. The static factories pack the
 * run, position, graph, pause and navigation values into arguments. onCreate does real setup only
 * on recreation or when the screen-ready argument is 1, and every later lifecycle method repeats
 * that initialized check. onCreateView binds the views, reads the run, wires the listener objects
 * (each is handed this fragment) and starts the load task. onResume restores the video position,
 * builds the playback clock in loadVideo and loads laps, so a playback time can be mapped to a lap
 * number. openReviewScreen leaves for screen 12 or 14 with a position derived from the video
 * duration and the lap start.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.geo.Extrapolator;
import com.melbevan.performance.android.experience.geo.RunReplayCoordinator;
import com.melbevan.performance.android.experience.storage.LapData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.LapRecord;
import com.melbevan.performance.android.experience.ui.utilities.RunReviewDialogs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Many fields have package access, and the listener, runnable and task objects built here each
 * receive this fragment.
 */
@SuppressWarnings("ConstantConditions")
public class RunReviewVideoFragment extends Fragment {

    // Constants
    private static final String ARG_RUN_ID = "arg_run_id";
    private static final String ARG_LAP_ID = "arg_lap_id";
    private static final String ARG_RUN_B_ID = "arg_run_b_id";
    private static final String ARG_LAP_B_ID = "arg_lap_b_id";
    private static final String ARG_LAP_START_TIME = "arg_lap_start_time";
    private static final String ARG_CURRENT_GRAPH = "current_graph";
    private static final String ARG_POSITION = "position";
    private static final String ARG_PAUSED = "paused";
    private static final String ARG_LOCATION_DATA_AVAILABLE = "arg_location_data_available";
    private static final String ARG_BACK_ID = "arg_back_id";
    /**
     * A value of 1 under this key makes onCreate set the screen up even when there is no saved
     * state.
     */
    private static final String ARG_SCREEN_READY = "arg_screen_ready";
    /**
     * Written by newInstanceAtSeekTime and onSaveInstanceState; onCreateView reads it back only
     * from saved state.
     */
    private static final String ARG_VIDEO_SEEK_TIME = "arg_video_seek_time";

    /**
     * The int locationMode is compared against these boxed constants. OFF skips the lap start from
     * playbackHelper and greys the map and data tabs. ON is the default when the argument is
     * absent.
     */
    public static final Integer LOCATION_MODE_OFF = 0;
    public static final Integer LOCATION_MODE_ON = 1;

    // UI state.
    Toolbar mToolbar;

    VideoView mRunVideo;

    FrameLayout mVideoControls;

    ProgressBar mSeekingLoading;

    LinearLayout mCompareContainer;

    TabLayout mTabLayout;

    SeekBar mSeekBar;

    ImageView mPlayPauseButton;

    View mBlueBox;

    TextView mLapView;

    RelativeLayout mLapBox;

    /**
     * Posted by updateControlsVisibility when the controls are visible and no hide is pending yet.
     */
    final Runnable hideControlsTask;
    private final int controlsHideDelay = 3000;
    private final int progressInterval = 1000;

    // Data repositories.
    private RunDbAdapter runRepository;
    /**
     * Opened in onCreate and closed in onDestroy, under the same initialized guard.
     */
    private LapDataDbAdapter runDatabase;

    /**
     * Built and sorted by loadLaps; stays null until then, and is set back to null in
     * onDestroyView.
     */
    private List<LapRecord> laps;
    /**
     * Holds the run's track id. Zero or less means no track, which hides the lap box and skips lap
     * loading.
     */
    private long lapCount;
    /**
     * After loadLaps this is the lap id of the final record in the sorted list, not the cursor's
     * row count.
     */
    private int lapCursorCount = 0;
    long lastTouchTime = 0;
    /**
     * volatile, so a write made on one thread is visible to reads on another.
     */
    volatile boolean seeking = false;
    /**
     * True from the moment the hide task is posted until the controls are shown again; it stops a
     * second hide from being posted.
     */
    private boolean hideScheduled;
    /**
     * Gates setup and teardown in every lifecycle method, so an uninitialized instance only
     * inflates its layout.
     */
    private boolean initialized;
    private AsyncTask loadTask;
    private Unbinder unbinder;
    /**
     * Set to false only when loadVideo receives a null path.
     */
    boolean videoAvailable = true;
    private int graphType;
    /**
     * -1 means no comparison run. openReviewScreen uses it to choose between single-run and
     * comparison navigation.
     */
    private long runBId = -1L;
    int backId;
    /**
     * Playback position taken from the arguments, or from saved seek bar progress. loadVideo adds
     * it to the lap start to get the clock start.
     */
    long seekPosition;
    /**
     * Passed to VideoView.seekTo by restoreVideoPosition. Zero means seek to 1 and reset the seek
     * bar instead.
     */
    long videoSeekTime;
    long lastSeekOffset = 0L;
    int locationMode;
    /**
     * Set to -1 in onCreate. lapIndexAt returns 0 or a lap id built by loadLaps, so the first
     * lookup always differs and redraws the lap number.
     */
    int currentLapIndex;
    private int lapId = -1;
    private int lapBId = -1;
    /**
     * -1 means no lap start was given. openReviewScreen then falls back to seekPosition when
     * comparing.
     */
    private long lapStartTime = -1L;
    boolean viewReady = false;
    boolean isSeekingLoading;
    /**
     * openReviewScreen subtracts the lap start from this to get the position it hands on.
     */
    long duration;
    int videoProgress;
    // Additional flags for view fullscreen state.
    int uiVisibilityFlags = 0;
    /**
     * The window's decor view is cached here. It is cleared in onDestroyView and fetched again in
     * onCreateView.
     */
    View decorView;

    GestureDetector gestureDetector;

    boolean paused = true;

    /**
     * Built in loadVideo from the current time and a start value of lap start plus seekPosition;
     * cleared in onDestroyView.
     */
    Extrapolator playbackClock;
    /**
     * Supplies the lap start for loadVideo and openReviewScreen. Released on the back key and in
     * onDestroyView.
     */
    RunReplayCoordinator playbackHelper;
    RunHolder run;
    /**
     * Handed to loadVideo on every resume; a null path marks the video as unavailable.
     */
    String videoPath;
    boolean locationReady = false;
    long runId;
    boolean startedPlayback = false;
    /**
     * Bound to the main looper. It runs the progress updater, the hide task and the delayed pause,
     * and onPause removes all of them at once.
     */
    Handler handler;

    /**
     * Reset to false on each onResume and set to true only when loadVideo posts the progress
     * updater.
     */
    boolean progressRunning = false;
    final Runnable progressUpdater;

    {
        // The instance initializer creates both final runnables once per instance, before any
        // lifecycle callback can use them.
        this.progressUpdater = new VideoProgressUpdater(this);
        this.hideControlsTask = new VideoProgressRunnable(this);
    }

    /**
     * Creates the fragment with a video seek time.
     */
    public static RunReviewVideoFragment newInstanceAtSeekTime(final int seekPosition, final long runId, final int graphType,
                                                               int lastTouchTime, int initializeScreen) {
        // The lastTouchTime parameter is stored under the back-id key, and an initializeScreen
        // value of 1 makes onCreate set the screen up.
        final RunReviewVideoFragment fragment = new RunReviewVideoFragment();
        final Bundle args = new Bundle();
        args.putInt(ARG_VIDEO_SEEK_TIME, seekPosition);
        args.putLong(ARG_RUN_ID, runId);
        args.putInt(ARG_CURRENT_GRAPH, graphType);
        args.putInt(ARG_BACK_ID, lastTouchTime);
        args.putInt(ARG_SCREEN_READY, initializeScreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment at a playback position.
     */
    public static RunReviewVideoFragment newInstanceAtPosition(long runId, long playbackClock, int graphType, boolean paused, int lastTouchTime, int initializeScreen) {
        final RunReviewVideoFragment fragment = new RunReviewVideoFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        // -1 under the lap and comparison keys means a single run with no comparison. onCreate
        // copies these into lapId, runBId and lapBId.
        args.putLong(ARG_LAP_ID, -1L);
        args.putLong(ARG_RUN_B_ID, -1L);
        args.putLong(ARG_LAP_B_ID, -1L);
        args.putLong(ARG_POSITION, playbackClock);
        args.putInt(ARG_CURRENT_GRAPH, graphType);
        args.putBoolean(ARG_PAUSED, paused);
        // A lap start of -1 makes openReviewScreen fall back to seekPosition in the comparison
        // case.
        args.putLong(ARG_LAP_START_TIME, -1L);
        args.putInt(ARG_BACK_ID, lastTouchTime);
        args.putInt(ARG_SCREEN_READY, initializeScreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment at a playback position and tells it whether location data is available.
     */
    public static RunReviewVideoFragment newInstanceWithLocationData(long runId, long playbackClock, int graphType, boolean paused, int useLocationData, int lastTouchTime, int initializeScreen) {
        final RunReviewVideoFragment fragment = new RunReviewVideoFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        args.putLong(ARG_LAP_ID, -1L);
        args.putLong(ARG_RUN_B_ID, -1L);
        args.putLong(ARG_LAP_B_ID, -1L);
        args.putLong(ARG_POSITION, playbackClock);
        args.putInt(ARG_CURRENT_GRAPH, graphType);
        args.putBoolean(ARG_PAUSED, paused);
        args.putLong(ARG_LAP_START_TIME, -1L);
        // Only this factory sets the location flag; the other factories leave onCreate to default
        // to LOCATION_MODE_ON.
        args.putInt(ARG_LOCATION_DATA_AVAILABLE, useLocationData);
        args.putInt(ARG_BACK_ID, lastTouchTime);
        args.putInt(ARG_SCREEN_READY, initializeScreen);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment at a playback position for comparing two laps.
     */
    public static RunReviewVideoFragment newInstanceForComparison(long runId, long lapId, long runBId, long lapBId, long playbackClock, int graphtype, boolean paused, long lapStartTime, int lastTouchTime, int initializeScreen) {
        final RunReviewVideoFragment fragment = new RunReviewVideoFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        // Both runs and both laps are recorded. openReviewScreen later uses lapStartTime to turn
        // the video duration into a comparison position.
        args.putLong(ARG_LAP_ID, lapId);
        args.putLong(ARG_RUN_B_ID, runBId);
        args.putLong(ARG_LAP_B_ID, lapBId);
        args.putLong(ARG_POSITION, playbackClock);
        args.putInt(ARG_CURRENT_GRAPH, graphtype);
        args.putBoolean(ARG_PAUSED, paused);
        args.putLong(ARG_LAP_START_TIME, lapStartTime);
        args.putInt(ARG_BACK_ID, lastTouchTime);
        args.putInt(ARG_SCREEN_READY, initializeScreen);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null saved state means the fragment is being recreated, so it is set up again
        // without needing the screen-ready flag.
        if (savedInstanceState != null) {
            initialized = true;
        } else {
            initialized = false;
        }
        // A missing screen-ready flag reads as -1 and leaves a fresh instance uninitialized.
        if (getArguments().getInt(ARG_SCREEN_READY, -1) == 1) {
            initialized = true;
        }
        if (initialized) {
            videoSeekTime = 0;
            if (getArguments() != null) {
                runId = getArguments().getLong(ARG_RUN_ID);
                // Lap ids are stored as long arguments and narrowed to int here.
                lapId = (int) getArguments().getLong(ARG_LAP_ID);
                runBId = getArguments().getLong(ARG_RUN_B_ID);
                lapBId = (int) getArguments().getLong(ARG_LAP_B_ID);
                lapStartTime = getArguments().getLong(ARG_LAP_START_TIME);
                seekPosition = getArguments().getLong(ARG_POSITION, 0);
                // The long division truncates before Math.floor runs, so a seekPosition of 2500
                // gives 2.
                videoSeekTime = (int) Math.floor(seekPosition / 1000);
                graphType = getArguments().getInt(ARG_CURRENT_GRAPH);
                locationMode = getArguments().getInt(ARG_LOCATION_DATA_AVAILABLE, LOCATION_MODE_ON);
                paused = getArguments().getBoolean(ARG_PAUSED);
                backId = getArguments().getInt(ARG_BACK_ID);
            }
            decorView = getActivity().getWindow().getDecorView();
            // Lay the content out as if the navigation bar were hidden.
            if (decorView.getSystemUiVisibility() != (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            // These flags are kept so onResume, openReviewScreen and updateControlsVisibility can
            // re-apply the same state.
            uiVisibilityFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            handler = new Handler(getActivity().getMainLooper());

            // The adapter stays open for the fragment's whole lifetime; onDestroy closes it.
            final LapDataDbAdapter callbackDbAdapter = new LapDataDbAdapter(getActivity());
            callbackDbAdapter.open();
            runDatabase = callbackDbAdapter;

            final RunDbAdapter callbackRunDbAdapter = new RunDbAdapter(getActivity());
            callbackRunDbAdapter.open();
            runRepository = callbackRunDbAdapter;
            playbackHelper = new RunReplayCoordinator(getActivity());
            // -1 forces the first lap lookup to redraw the lap number.
            currentLapIndex = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is always inflated; an uninitialized instance returns it without any setup.
        final View runReviewVideoView = inflater.inflate(R.layout.fragment_run_review_video, container, false);

        if (initialized) {
            if (savedInstanceState != null) {
                // Saved values override the position read from the arguments in onCreate.
                videoSeekTime = savedInstanceState.getLong(ARG_VIDEO_SEEK_TIME);
                seekPosition = savedInstanceState.getLong(ARG_POSITION, 0);
            }

            viewReady = false;
            // onDestroyView clears these three, so they are rebuilt when the view is created
            // again.
            if (decorView == null) {
                decorView = getActivity().getWindow().getDecorView();
            }
            if (handler == null) {
                handler = new Handler(getActivity().getMainLooper());
            }
            if (playbackHelper == null) {
                playbackHelper = new RunReplayCoordinator(getActivity());
            }
            // Binding must happen before any m* view field is used below.
            unbinder = ButterKnife.bind(this, runReviewVideoView);
            // The loading spinner stays visible until showSeekingLoading(false) is called.
            showSeekingLoading(true);

            if (((MainActivity) getActivity()).getSupportActionBar() != null) {
                ((MainActivity) getActivity()).getSupportActionBar().hide();
            }

            // Open and retrieve the named run.
            final Cursor cursor = runRepository.queryRunByIdNoImage(runId);
            // The run holder is closed and cleared in onDestroyView.
            run = RunHolder.fromCursor(cursor);
            // The track id doubles as the lap-count guard: zero or less means the run has no laps.
            lapCount = run.getTrackId();
            // Hide lap info if no track is associated with run
            if (lapCount <= 0) {
                mLapBox.setVisibility(View.GONE);
            }
            showControls();
            ((TextView) mToolbar.findViewById(R.id.run_name_toolbar)).setText(run.getTitle());
            // The compare button is disabled and tinted grey on this screen.
            mToolbar.findViewById(R.id.run_review_compare).setEnabled(false);
            ((ImageButton) mToolbar.findViewById(R.id.run_review_compare)).setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(getContext(), R.color.dark_grey_70)));
            mToolbar.findViewById(R.id.run_review_compare_back).setOnClickListener(new ReviewVideoClickListener(this));

            // Without location data the lap number is fixed at 0, and the map and data tabs get
            // grey icons.
            if (locationMode == LOCATION_MODE_OFF) {
                lapCursorCount = 0;
                showLapNumber(lapCursorCount);
                mTabLayout.getTabAt(2).setIcon(getActivity().getDrawable(R.drawable.ic_data_review_grey));
                mTabLayout.getTabAt(1).setIcon(getActivity().getDrawable(R.drawable.ic_map_review_grey));
            }

            mTabLayout.setOnTabSelectedListener(new VideoTabListener(this));

            // Starts the touch timer from the moment the view is created.
            lastTouchTime = System.currentTimeMillis();
            mRunVideo.setOnCompletionListener(new RunReviewVideoCompletionListener(this));
            mRunVideo.setOnTouchListener(new RunReviewVideoTouchListener(this));
            mRunVideo.setOnPreparedListener(new RunReviewVideoPreparedListener(this));
            gestureDetector = new GestureDetector(getActivity(), new RunReviewVideoGestureListener(this));
            mSeekBar.setOnTouchListener(new RunReviewVideoSeekBarTouchListener(this));
            mSeekBar.setOnSeekBarChangeListener(new RunReviewSeekListener(this));
            new RunReviewGestureListener(this);
            mPlayPauseButton.setOnClickListener(new PlayPauseClickListener(this));
            decorView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));

            // Set right margin of controls and view layout to fit bottom nav bar
            final int margin = MainActivity.getNavigationBarWidth(getContext());
            final RelativeLayout.LayoutParams controlsParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            controlsParams.setMargins(0, 0, margin, 0);
            mVideoControls.setLayoutParams(controlsParams);
            mCompareContainer.setPadding(0, 0, margin, 0);
            final Window screenWindow = getActivity().getWindow();
            // The blue box takes the window's current status bar color.
            mBlueBox.setBackgroundColor(screenWindow.getStatusBarColor());

            // The root view has to be focusable and focused to receive the back key in its key
            // listener.
            runReviewVideoView.setFocusableInTouchMode(true);
            runReviewVideoView.requestFocus();
            runReviewVideoView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back is consumed on both down and up, but it acts only on up, so it
                    // navigates once. playbackHelper is released before moving to screen 15 with
                    // the run and back ids.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            playbackHelper.release();
                            FragmentNavigator.navigateTo(15, false, getActivity(), runId, backId);
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The task reference is kept so onDestroyView can cancel it.
            loadTask = new VideoLoadTask(this).execute();
        }
        return runReviewVideoView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapters are opened only when initialized, so they are closed under the same guard.
        if (initialized) {
            runDatabase.close();
            runDatabase = null;
            runRepository.close();
            runRepository = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (initialized) {
            // The load task is cancelled with interruption so it can't keep working after the view
            // is gone.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (run != null) {
                // An IOException on close is ignored; the run reference is cleared either way.
                try {
                    run.close();
                } catch (IOException e) {
                }
                run = null;
            }
            mRunVideo = null;
            handler = null;
            decorView = null;
            laps = null;
            gestureDetector = null;
            if (playbackHelper != null) {
                playbackHelper.release();
                playbackHelper = null;
            }
            playbackClock = null;
            // Unbinding comes last, after every use of the bound views in this method.
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.run_review_info:
                // Shows a dialog containing the summary built for this run.
                RunReviewDialogs.showMessageDialog((MainActivity) getActivity(),
                        RunReviewDialogs.buildRunSummary((MainActivity) getActivity(), runId));
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (initialized) {
            // A playing video is paused and its position saved, scaled from the seek bar. For
            // example, a duration of 60000 with progress 25 of a max of 100 gives 15000.
            if (!paused) {
                paused = !paused;
                mPlayPauseButton.setImageResource(R.drawable.hmi_ic_play);
                mRunVideo.pause();
                if (mRunVideo.getDuration() >= 0) {
                    videoSeekTime = (long) (mRunVideo.getDuration() * ((double) mSeekBar.getProgress() / (double) mSeekBar.getMax()));
                }
            }
            // Every pending callback is removed here: the progress updater, the hide task and the
            // 500 ms pause.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so that only a new loadVideo call marks the updater as running.
        progressRunning = false;
        if (initialized) {
            setHasOptionsMenu(true);
            if (decorView.getSystemUiVisibility() != uiVisibilityFlags) {
                decorView.setSystemUiVisibility(uiVisibilityFlags);
            }
            if (paused) {
                mPlayPauseButton.setImageResource(R.drawable.hmi_ic_play);
                restoreVideoPosition();
                // Start playback briefly and pause it again after 500 ms.
                mRunVideo.start();
                // The pause goes through the handler, so onPause cancels it if the fragment pauses
                // within 500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRunVideo.pause();
                    }
                }, 500);
            }
            // Runs on every resume and rebuilds the playback clock from the current seekPosition.
            loadVideo(videoPath);

            // Laps are loaded only when the run has a track and at least one lap row exists. This
            // probe cursor comes from its own short-lived adapter.
            if (lapCount > 0) {
                LapDataDbAdapter callbackDbAdapter = new LapDataDbAdapter(getActivity());
                callbackDbAdapter.open();
                Cursor cursor = callbackDbAdapter.queryByRunAndTrack(runId, lapCount);
                if (cursor.getCount() > 0) {
                    loadLaps();
                }
                cursor.close();
                callbackDbAdapter.close();
            }

            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This entry ensures outState is non-null and non-empty, which makes onCreate treat the
        // recreation as initialized.
        outState.putInt("Activity_Restarted", 1);
        outState.putLong(ARG_VIDEO_SEEK_TIME, videoSeekTime);
        if (mSeekBar != null) {
            // Saved seek bar progress comes back as seekPosition in onCreateView.
            outState.putLong(ARG_POSITION, mSeekBar.getProgress());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A missing directory leaves videoAvailable true. A non-empty directory with an existing file
     * sets the path, restores the position, starts the clock and posts the updater. A missing file
     * hides the view but still ends true. Only a null path, when the directory exists, sets it
     * false and returns early.
     */
    final void loadVideo(String videoPath) {
        File video_dir = new File(RunHolder.videoDirectory);
        if (video_dir.exists()) {
            if (video_dir.listFiles().length != 0 && videoPath != null) {
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    mRunVideo.setVideoPath(videoPath);
                    restoreVideoPosition();
                    Date timeStart = new Date();
                    long lastLapStartTime = 0;
                    if (locationMode != LOCATION_MODE_OFF) {
                        // With location data off, the lap start is treated as 0.
                        lastLapStartTime = playbackHelper.getLapStart();
                    }
                    // For example, a lap start of 5000000 and a seekPosition of 2000 start the
                    // clock at 5002000.
                    long clockStart = (lastLapStartTime + seekPosition);
                    playbackClock = new Extrapolator(1000000L, timeStart, clockStart);
                    progressRunning = true;
                    // Posted at once rather than delayed, so the first progress update runs on the
                    // next loop pass.
                    handler.post(progressUpdater);
                } else {
                    // Hide the video view when the video file is missing.
                    mRunVideo.setAlpha(0.0f);
                }
            } else if (videoPath == null) {
                videoAvailable = false;
                return;
            }
        }
        videoAvailable = true;
    }

    /**
     * The lastTouchTime parameter selects the target screen. Only 12 and 14 navigate, using the
     * same position logic; any other value just restores the UI flags and returns.
     */
    void openReviewScreen(int lastTouchTime) {
        // Restore the system UI flags if they were changed.
        if (decorView.getSystemUiVisibility() != uiVisibilityFlags) {
            decorView.setSystemUiVisibility(uiVisibilityFlags);
        }
        switch (lastTouchTime) {
            case 12:
                if (runBId == -1L) {
                    long lapStart = 0;
                    if (locationMode != LOCATION_MODE_OFF) {
                        lapStart = playbackHelper.getLapStart();
                    }
                    long position;
                    // A negative lap start keeps seekPosition. Otherwise the position is duration
                    // minus lap start, clamped to duration when negative. With a duration of
                    // 90000, a lap start of 30000 gives 60000, while 100000 gives -10000 and falls
                    // back to 90000.
                    if (lapStart < 0) {
                        position = seekPosition;
                    } else {
                        position = duration - lapStart;
                        if (position < 0) {
                            position = duration;
                        }
                    }
                    FragmentNavigator.navigateTo(12, false, getActivity(), runId, position, graphType, paused, backId, 1);
                    break;
                } else {
                    // Comparison uses the lapStartTime argument instead of playbackHelper, with
                    // the same fallbacks, but it falls back to seekPosition rather than to
                    // duration.
                    final long timeForCompare = lapStartTime < 0 || (duration - lapStartTime) < 0 ? seekPosition : duration - lapStartTime;
                    FragmentNavigator.navigateTo(12, false, getActivity(), runId, (long) lapId, runBId, (long) lapBId, timeForCompare, graphType, paused, backId, 1);
                    break;
                }
            case 14:
                if (runBId == -1L) {
                    long lapStart = 0;
                    if (locationMode != LOCATION_MODE_OFF) {
                        lapStart = playbackHelper.getLapStart();
                    }
                    long position;
                    if (lapStart < 0) {
                        position = seekPosition;
                    } else {
                        position = duration - lapStart;
                        if (position < 0) {
                            position = duration;
                        }
                    }
                    FragmentNavigator.navigateTo(14, false, getActivity(), runId, position, graphType, paused, backId, 1);
                    break;
                } else {
                    final long timeForCompare = lapStartTime < 0 || (duration - lapStartTime) < 0 ? seekPosition : duration - lapStartTime;
                    FragmentNavigator.navigateTo(14, false, getActivity(), runId, (long) lapId, runBId, (long) lapBId, timeForCompare, graphType, paused, backId, 1);
                    break;
                }
            default:
                return;
        }
    }

    final void updateControlsVisibility() {
        // Only change the controls while neither view has a started animation.
        boolean videoControlsAnimIdle;
        boolean compareContainerAnimIdle;
        Animation videoControlsAnim = mVideoControls.getAnimation();
        Animation compareContainerAnim = mCompareContainer.getAnimation();
        if (videoControlsAnim != null) {
            videoControlsAnimIdle = !videoControlsAnim.hasStarted();
        } else {
            videoControlsAnimIdle = true;
        }
        if (compareContainerAnim != null) {
            compareContainerAnimIdle = !compareContainerAnim.hasStarted();
        } else {
            compareContainerAnimIdle = true;
        }
        if (videoControlsAnimIdle && compareContainerAnimIdle) {
            // Visible controls with no hide pending post the hide task. Hidden controls with a
            // hide pending are shown again, and the seek bar, play button and touch time are
            // reset. The other two combinations do nothing.
            if (mVideoControls.getVisibility() == View.VISIBLE && !hideScheduled) {
                hideScheduled = true;
                handler.post(hideControlsTask);
            } else if (mVideoControls.getVisibility() != View.VISIBLE && hideScheduled) {
                hideScheduled = false;
                showControls();
                setControlsVisible(true);
                if (decorView.getSystemUiVisibility() != uiVisibilityFlags) {
                    decorView.setSystemUiVisibility(uiVisibilityFlags);
                }

                mSeekBar.setEnabled(true);
                lastTouchTime = System.currentTimeMillis();
                mPlayPauseButton.setEnabled(true);
            }
        }
    }

    void setControlsVisible(boolean isVisible) {
        // INVISIBLE, not GONE, keeps the controls' space in the layout.
        int visibility = View.INVISIBLE;
        if (isVisible) {
            visibility = View.VISIBLE;
        }
        mVideoControls.setVisibility(visibility);
    }

    final void showSeekingLoading(boolean show) {
        if (show) {
            mSeekingLoading.setVisibility(View.VISIBLE);
            isSeekingLoading = true;
        } else {
            // GONE removes the spinner from the layout as well as hiding it.
            mSeekingLoading.setVisibility(View.GONE);
            isSeekingLoading = false;
        }
    }

    final void restoreVideoPosition() {
        // A nonzero seek time seeks the video. The bar is set to seekPosition only if it still
        // shows 0 or less, so existing progress is not overwritten.
        if (videoSeekTime != 0) {
            int videoDuration = (int) videoSeekTime;
            mRunVideo.seekTo(videoDuration);
            if (mSeekBar.getProgress() <= 0) {
                mSeekBar.setProgress((int) seekPosition);
            }
        } else {
            // A zero seek time seeks to 1 and puts the bar back at 0.
            mRunVideo.seekTo(1);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Turns lap rows into records numbered from 1 with their start and duration. It then adds a
     * lap 0 before the first lap and a trailing lap after the last one, where location timestamps
     * extend beyond the laps. This depends on at least one lap row, which onResume checks first.
     */
    private void loadLaps() {
        LapDataDbAdapter lapDb = new LapDataDbAdapter(getActivity());
        lapDb.open();
        Cursor lapCursor = lapDb.queryByRunAndTrack(runId, lapCount);
        lapCursorCount = lapCursor.getCount();

        int lid = 1;
        laps = new ArrayList<>();
        while (!lapCursor.isAfterLast()) {
            LapData lap = LapDataDbAdapter.fromCursor(lapCursor);
            LapRecord record = new LapRecord(lid, lap.getStartTimeMicros(), lap.getDurationMicros());
            laps.add(record);
            lid++;
            lapCursor.moveToNext();
        }
        lapCursor.close();
        lapDb.close();
        LocationDataStore storeLocation = new LocationDataStore(getActivity());
        storeLocation.open();
        Cursor beginningCursor = storeLocation.queryFirst(runId);
        LocationDataHolder firstLog = LocationDataStore.readHolder(beginningCursor);

        // If first lap is not at very beginning of run, load in information for first lap
        if (firstLog.getTimestamp() < laps.get(0).getStartTimeMicros()) {
            LapRecord record = new LapRecord(0, firstLog.getTimestamp(), laps.get(0).getStartTimeMicros() - firstLog.getTimestamp());
            laps.add(record);
            Collections.sort(laps, new RunVideoNameComparator(this));
        }
        long lastLapEndTime = 0;
        // The location cursor is reused, moved to its last row to read the final timestamp.
        if (beginningCursor.moveToLast()) {
            LocationDataHolder lastLog = LocationDataStore.readHolder(beginningCursor);
            // The last lap's end is start plus duration; for example, a start of 9000 with a
            // duration of 2000 ends at 11000.
            lastLapEndTime = laps.get(laps.size() - 1).getStartTimeMicros() + laps.get(laps.size() - 1).getDurationMicros();

            if (lastLog.getTimestamp() > lastLapEndTime) {
                // The trailing record takes id lid, one past the last database lap, and runs from
                // the last lap's end to the final location timestamp.
                LapRecord lastRecord = new LapRecord(lid, lastLapEndTime, lastLog.getTimestamp() - lastLapEndTime);
                laps.add(lastRecord);
                Collections.sort(laps, new RunReviewVideoComparator(this));
            }
        }
        beginningCursor.close();
        storeLocation.close();
        int lapTemp = 0;
        // Keeps the id of whichever record the sorted list ends with.
        for (LapRecord lap : laps) {
            lapTemp = lap.getLapId();
        }
        lapCursorCount = lapTemp;
    }

    /**
     * Scans every record and keeps the id of the last one whose start is at or before videoTime,
     * returning 0 if there is none. With starts 0, 100 and 200 for ids 0, 1 and 2, a time of 150
     * gives 1.
     */
    private int lapIndexAt(final long videoTime) {
        int returnValue = 0;

        for (LapRecord lap : laps) {
            if (videoTime >= lap.getStartTimeMicros()) {
                returnValue = lap.getLapId();
            }
        }

        return returnValue;
    }

    private void showLapNumber(int lapNumber) {
        // Concatenating with an empty string turns the int into text.
        mLapView.setText(lapNumber + "");
    }

    void animateVideoControls(boolean in) {
        // The view field is null after onDestroyView, so an animation request that arrives late
        // does nothing.
        if (mVideoControls == null) {
            return;
        } else {
            ViewPropertyAnimator controlsAnimation;
            if (in) {
                final FrameLayout controls = mVideoControls;
                // Fade-in starts fully transparent and 20 pixels lower, then animates to opaque
                // and 0 over 200 ms.
                controls.setAlpha(0.0f);
                controls.setTranslationY(20.0f);
                controls.setVisibility(View.VISIBLE);
                controls.bringToFront();

                controlsAnimation = controls.animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setDuration(200)
                        .setInterpolator(new FastOutSlowInInterpolator());
            } else {
                final FrameLayout controls = mVideoControls;
                // Fade-out reverses the motion over 200 ms; the listener object handles the end of
                // the animation.
                controlsAnimation = controls.animate()
                        .translationY(20.0f)
                        .alpha(0.0f)
                        .setDuration(200)
                        .setListener(new VideoControlsHideListener(this));
            }
            controlsAnimation.start();
        }
    }

    void animateCompareContainer(boolean in) {
        if (mCompareContainer == null) {
            return;
        } else {
            ViewPropertyAnimator compareContainerAnimation;
            if (in) {
                final LinearLayout container = mCompareContainer;
                // Slides the container back to translation 0 and full alpha over 200 ms.
                compareContainerAnimation = container.animate()
                        .alpha(1.0f)
                        .translationX(0.0f)
                        .setDuration(200)
                        .setInterpolator(new FastOutSlowInInterpolator());
            } else {
                final LinearLayout container = mCompareContainer;
                // Moves the container right by the navigation bar width over 750 ms, leaving its
                // alpha unchanged.
                compareContainerAnimation = container.animate()
                        .translationX(MainActivity.getNavigationBarWidth(getActivity()))
                        .setDuration(750)
                        .setListener(new CompareContainerAnimListener(this));
            }
            compareContainerAnimation.start();
        }
    }

    void updateLapForPosition(final long mPlaybackClock) {
        // Does nothing for runs without a track.
        if (lapCount > 0) {
            // Once laps are loaded, the lap number is redrawn only when the index changes.
            // Otherwise it shows lapCursorCount, which is 0 at that point.
            if (lapCursorCount > 0) {
                int index = lapIndexAt(mPlaybackClock);
                if (currentLapIndex != index) {
                    currentLapIndex = index;
                    showLapNumber(currentLapIndex);
                }
            } else {
                showLapNumber(lapCursorCount);
            }
        }
    }

    public void showControls() {
        // The controls are brought to the front before both fade-in animations start.
        mVideoControls.bringToFront();
        animateVideoControls(true);
        animateCompareContainer(true);
    }
}
