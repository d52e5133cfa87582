/*
 * Shows the review screen for one finished drag run. If the run's video file exists, it plays the
 * video in a replay window with a seek bar and a fading control panel; otherwise it shows the
 * run's drag times beside stored bests in the current distance units. onCreate loads the run by
 * id, onCreateView binds views and creates a main-looper handler, onStart chooses the mode by
 * trying to prepare the video, and onStop releases the player. The position in seekTime and the
 * play state in userPaused survive recreation, lockout forces playback paused, and a progress
 * runnable is posted 33 ms ahead whenever playback resumes.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.trackcreation.TrackCreationTask;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.VideoView;

import static com.melbevan.performance.android.experience.util.DisplayFormatter.formatSpeedTenths;
import static com.melbevan.performance.android.experience.util.DisplayFormatter.formatTimestamp;

import java.io.File;
import java.io.IOException;

/**
 *  Displays a Run video replay with Drag metrics if video is enabled, otherwise only Drag Mode metrics are displayed.
 */
public class ProjectedRunReviewDragFragment extends LockoutFragment implements VideoView.AudioFocusListener, MediaPlayer.OnCompletionListener {

    /**
     * Created on the main looper in onCreateView and nulled in onDestroyView; progressUpdater and
     * restartReplay are posted through it.
     */
    Handler handler;
    /**
     * Playback position read from the replay window on pause and sought to on resume or prepare;
     * it is also saved with the instance state, so a recreated fragment continues from it.
     */
    int seekTime;

    VideoView mReplayWindow;
    ImageButton mPlayPauseButton;
    View mControlPanel;
    RelativeLayout mBlackGradient;
    SeekBar mSeekBar;
    TextView mDistanceTravelledText;
    ImageButton mReRunButton;
    ImageButton mCreateTrackButton;
    ImageButton mListButton;
    TextView mAnnouncementText;
    LinearLayout mNoVideoLayout;
    View mDragStatsView;
    TextView mDragUnitsLabel;
    TextView mDragDistance;
    DragMeter mDragMeter;
    TextView mMaxSpeed;
    TextView mDrag_0_60;
    TextView mDrag_0_100;
    TextView mDrag_0_100_0;
    TextView mDrag_1_4_mile;
    TextView mDrag_0_60_best;
    TextView mDrag_0_100_best;
    TextView mDrag_0_100_0_best;
    TextView mDrag_1_4_mile_best;
    TextView mMaxSpeedBest;
    TextView mDrag_0_60_label;
    TextView mDrag_0_100_label;
    TextView mDrag_0_100_0_label;
    TextView mDrag_1_4_mile_label;


    private Unbinder unbinder;

    private long runId;
    private RunHolder run;
    private GestureDetector gestureDetector;
    private int videoDuration;

    /**
     * volatile, so a write made on one thread is seen by reads on another; it is true only from
     * the seek bar's ACTION_DOWN until the touch ends.
     */
    volatile boolean isSeeking = false;
    boolean hasVideo = false;
    /**
     * Starts true, so playback begins only when the user presses play; lockout and restartReplay
     * also force it back to true.
     */
    boolean userPaused = true;

    private DistanceUnits distanceUnits;
    /**
     * Saved and restored with the instance state; while it is true, the seek bar touch handler
     * does not resume playback.
     */
    private boolean lockout = false;

    final LinearInterpolator interpolator = new LinearInterpolator();

    boolean seekPending = false;

    /**
     * The panel visibility the user last chose; it is restored after recreation and checked when
     * video mode shows the panel.
     */
    private boolean controlPanelVisible = true;

    final Runnable progressUpdater = new ProjectedRunReviewDragReplayLoop(this);

    public ProjectedRunReviewDragFragment() {
    }

    /**
     * newInstanceForRun uses this to attach the arguments Bundle, and onCreate reads the run id
     * back from that Bundle under the same key.
     */
    private static ProjectedRunReviewDragFragment createWithArguments(Bundle args) {
        ProjectedRunReviewDragFragment fragment = new ProjectedRunReviewDragFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Animate the seek bar.
     *
     * @param position Where the seek bar will stop.
     * @param duration How long in MS to travel to that point.
     */
    final void animateSeekBar(int position, long duration) {
        // If the seek bar is not bound, the call does nothing.
        if (mSeekBar != null) {
            // Animating the "progress" property calls setProgress repeatedly, moving from the
            // bar's current value to position at a constant rate because of the linear
            // interpolator.
            ObjectAnimator animation = ObjectAnimator.ofInt(mSeekBar, "progress", position);
            animation.setDuration(duration);
            animation.setInterpolator(interpolator);
            animation.start();
        }
    }

    /**
     * @param runId Id of run that you wish to play a video for.
     * @return A new Replay fragment to review the specified Run video.
     */
    public static ProjectedRunReviewDragFragment newInstanceForRun(long runId) {
        Bundle args = new Bundle();
        args.putLong("run_id", runId);

        return createWithArguments(args);
    }

    private void animateControlPanel(boolean shown) {
        ViewPropertyAnimator animator;
        // Showing starts the panel fully transparent and 20 pixels lower, then fades and slides it
        // into place over 200 ms; both overlays are brought to the front so the video does not
        // cover them.
        if (shown) {
            mControlPanel.setAlpha(0);
            mControlPanel.setTranslationY(20);
            mControlPanel.setVisibility(View.VISIBLE);
            mBlackGradient.setVisibility(View.VISIBLE);
            mBlackGradient.bringToFront();
            mControlPanel.bringToFront();
            animator = mControlPanel.animate()
                    .alpha(1)
                    .translationY(0)
                    .setDuration(200)
                    .setInterpolator(new FastOutSlowInInterpolator());
        } else {
            // Hiding runs the reverse motion over 200 ms, and the listener is notified when that
            // animation ends.
            animator = mControlPanel.animate()
                    .translationY(20)
                    .alpha(0)
                    .setDuration(200)
                    .setListener(new ProjectedRunReviewDragHideListener(this));
        }
        animator.start();
    }

    private void updateReplayState(boolean enabled) {
        if (enabled) {
            // Hide the no video UI
            if (controlPanelVisible) {
                mControlPanel.setVisibility(View.VISIBLE);
                mBlackGradient.setVisibility(View.VISIBLE);
            }

            // Setup the replay UI
            setupSeekListeners();
        } else {

            // Without video, the replay window is hidden and the stats layout is shown; labels,
            // bests and distance views are then filled for the current unit setting.
            mReplayWindow.setVisibility(View.INVISIBLE);
            mNoVideoLayout.setVisibility(View.VISIBLE);
            mDragStatsView.setVisibility(View.VISIBLE);
            mControlPanel.setVisibility(View.INVISIBLE);
            mBlackGradient.setVisibility(View.GONE);
            updateUnitLabels(distanceUnits.isImperial());
            if (distanceUnits.isImperial()) {
                showImperialBests();
            } else {
                showMetricBests();
            }
            updateDistanceViews();
        }
    }

    private void setPlaybackPaused(boolean paused) {

        if (paused) {
            pauseReplayVideo();
        } else {
            resumeReplayVideo();
        }
    }

    /**
     * The four time fields keep their imperial names, but in metric they show the 0-100, 0-200 and
     * 0-200-0 kph and 400 m labels, matching the columns showMetricBests reads.
     */
    private void updateUnitLabels(boolean isImperial)
    {
        if (isImperial) {
            mDragUnitsLabel.setText(R.string.mph);
            mDrag_0_60_label.setText(R.string.label_drag_0_60_mph);
            mDrag_0_100_label.setText(R.string.label_drag_0_100_mph);
            mDrag_0_100_0_label.setText(R.string.label_drag_0_100_0_mph);
            mDrag_1_4_mile_label.setText(R.string.label_drag_1_4_mile);

        } else {
            mDragUnitsLabel.setText(R.string.kph);
            mDrag_0_60_label.setText(R.string.label_drag_0_100_kph);
            mDrag_0_100_label.setText(R.string.label_drag_0_200_kph);
            mDrag_0_100_0_label.setText(R.string.label_drag_0_200_0_kph);
            mDrag_1_4_mile_label.setText(R.string.label_drag_400_meters);

        }
    }

    /**
     * Mirrors setupSeekListeners; onStop calls it only when video was set up.
     */
    private void removeSeekListeners() {
        gestureDetector = null;
        mSeekBar.setOnTouchListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
    }


    /**********************************************************************
     * User interactions
     */

    public void onClick_goButton() {

        // A negative stored video mode falls back to 0; for example, a run with mode -1 restarts
        // drag mode with mode 0.
        int originalVideoMode;
        if(run.getVideoMode() >= 0) {
            originalVideoMode = run.getVideoMode();
        } else {
            originalVideoMode = 0;
        }
        // When the user clicks re-run button, store the new startup configuration

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // Both preferences are written before the transaction, so the stored startup configuration
        // matches the drag-mode fragment opened next; apply writes asynchronously.
        preferencesEditor.putInt("pref_default_run_mode", 2);
        preferencesEditor.putInt("pref_default_video_overlay", originalVideoMode);

        preferencesEditor.apply();
        // Replacing the contents of main_container removes this review fragment, which stops it
        // and tears down its view.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, ProjectedDragModeFragment.newInstanceWithOptions(true, originalVideoMode))
                .commit();
    }

    public void onClick_createTrack() {
        createTrack();
    }

    public void onClick_runListButton() {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, ProjectedViewRunsFragment.newInstance())
                .commit();
    }

    public void onClick_pauseButton() {
        // Flips the remembered play state and applies it: from paused it resumes at seekTime, and
        // from playing it pauses and records the position.
        userPaused = !userPaused;
        setPlaybackPaused(userPaused);
    }

    public void onClick_replayWindow() {
        toggleControlPanel();
    }

    private void createTrack() {
        // The task is given the announcement text, the create button and the handler, and is
        // executed with the run id.
        new TrackCreationTask(mAnnouncementText, mCreateTrackButton, runId, handler, getContext()).execute(runId);
    }


    /**********************************************************************
     * Media Player and video controls
     */
    private boolean prepareReplayVideo() {
        // Reinitializing first lets onStart prepare the window again after onStop released it.
        mReplayWindow.reinitialize();

        // The path is videoDirectory, then the run's stored video name, then ".mp4"; if the file
        // is missing, the method returns false and the fragment switches to the stats-only layout.
        String videoPath = RunHolder.videoDirectory + run.getVideoPath() + ".mp4";
        File videoFile = new File(videoPath);
        if(videoFile.exists()) {
            // An IOException from setVideoPath is printed and setup continues, so the method still
            // returns true.
            try {
                mReplayWindow.setVideoPath(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs once the player is prepared; the duration becomes the seek bar maximum, so bar
            // progress and video position share one scale.
            mReplayWindow.setOnPreparedListener((mediaPlayer) -> {
                videoDuration = mReplayWindow.getDuration();

                // Default to 0 if something goes wrong with Duration
                videoDuration = videoDuration > 0 ? videoDuration : 0;

                // A duration of 0 or less leaves the bar disabled, since there is no range to seek
                // through.
                if(videoDuration == 0) {
                    mSeekBar.setEnabled(false);
                } else {
                    mSeekBar.setMax(videoDuration);
                }
            });


            // Seeking to the saved position restores where playback stood before a stop or a
            // recreation.
            mReplayWindow.seekTo(seekTime);
            mReplayWindow.setOnCompletionListener(this);
            mReplayWindow.setAudioFocusInterface(this);
            mReplayWindow.setClickable(true);

            return true;
        }

        return false;

    }


    private void pauseReplayVideo() {
        // Pausing before reading the position makes seekTime hold the point where the video
        // stopped; resumeReplayVideo seeks back to it.
        mReplayWindow.pause();
        seekTime = mReplayWindow.getCurrentPosition();
        mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_play_statelist));
    }

    /**
     * Restarted the replay, called back by MediaPlayer.
     */
    final void restartReplay() {
        // Reached through the handler from onCompletion, so it runs on the main looper; without
        // video there is nothing to reset.
        if (hasVideo) {
            mReplayWindow.seekTo(0);
            // userPaused is set before pausing, so the button shows play and onAudioFocusGained
            // will not restart the finished video.
            userPaused = true;
            setPlaybackPaused(true);
            mSeekBar.setProgress(0);
            animateSeekBar(0, 30);
            // Removing the updater stops progress updates for the ended video until the user plays
            // again.
            handler.removeCallbacks(progressUpdater);
        }
    }

    private void setupSeekListeners() {
        // Setup gesture detection
        ProjectedRunReviewDragTapListener onGestureListener = new ProjectedRunReviewDragTapListener(this);
        gestureDetector = new GestureDetector(getContext(), onGestureListener);
        // With long press disabled, only taps are reported as gestures.
        gestureDetector.setIsLongpressEnabled(false);

        // Enable listeneners
        mSeekBar.setOnTouchListener((view, event) -> {
            // A recognized tap ends seeking and resumes playback unless it is paused or locked
            // out, then falls through to return false so the SeekBar also handles the touch.
            if (gestureDetector.onTouchEvent(event)) {
                isSeeking = false;
                if (!userPaused && !lockout) {
                    // The 33 ms delay puts the first progress update about one frame later at
                    // roughly 30 frames per second (1000 / 33).
                    handler.postDelayed(progressUpdater, 33);
                    mReplayWindow.resume();
                }
            } else {
                // Lifting the finger ends the seek and resumes playback the same way, and the
                // event is consumed.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    isSeeking = false;
                    if (!userPaused && !lockout) {
                        handler.postDelayed(progressUpdater, 33);
                        mReplayWindow.resume();
                    }
                    return true;
                } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing down marks seeking and pauses the window; returning true consumes
                    // the event, so the SeekBar's own touch handling does not receive it.
                    isSeeking = true;
                    mReplayWindow.pause();
                    return true;
                }
            }
            return false;
        });
        mSeekBar.setOnSeekBarChangeListener(new ProjectedRunReviewDragSeekListener(this));
    }

    private void toggleControlPanel() {
        // The saved visibility is flipped first, so the value stored by onSaveInstanceState
        // matches the animation being started.
        controlPanelVisible = !controlPanelVisible;
        animateControlPanel(controlPanelVisible);
    }


    private void resumeReplayVideo() {
        mPlayPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.hmi_ic_pause_statelist));
        // Seeking to seekTime before resuming continues from the paused or restored position.
        mReplayWindow.seekTo(seekTime);
        mReplayWindow.resume();
        handler.postDelayed(progressUpdater, 33);
    }


    /**
     * Updates UI with the drag distance and the distance covered.
     */
    private void updateDistanceViews() {

        // The drag distance is 402.336 meters in imperial and 400 in metric, and DistanceUnits
        // formats it for display.
        if (distanceUnits.isImperial()) {
            mDragDistance.setText(distanceUnits.formatDistanceLabel(402.336f));

        } else {
            mDragDistance.setText(distanceUnits.formatDistanceLabel(400));
        }
        mDistanceTravelledText.setText(distanceUnits.formatDistanceLabel(run.getLengthMeters()));

        // Fill the drag meter with the share of the drag distance covered
        mDragMeter.post(() -> {
            float percent;
            if (distanceUnits.isImperial()) {
                // Example: 201.168 m driven in imperial gives 0.5, while 500 m in metric gives
                // 1.25, which is capped to 1 so the meter never overfills.
                percent = run.getLengthMeters() / 402.336f;
            } else {
                percent = run.getLengthMeters() / 400;
            }
            mDragMeter.setPercentage(percent > 1 ? 1 : percent);
        });
    }


    private void showImperialBests() {
        // A store is opened for each call, and both the cursor and the store are closed at the
        // end, so nothing stays open after the labels are set.
        RunStatsStore store = new RunStatsStore(getContext());
        store.open();
        Cursor statsCursor = store.findByRunId(runId);

        // Best values come from getMaxSpeed and getMinStat, each called with the same 2L argument,
        // and their times are cast to int for formatting; the run's own values come from the
        // cursor for runId.
        mMaxSpeedBest.setText(formatSpeedTenths(store.getMaxSpeed(2L), true));
        mDrag_0_60_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_60_mph_ms")));
        mDrag_0_100_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_100_mph_ms")));
        mDrag_0_100_0_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_100_0_mph_ms")));
        mDrag_1_4_mile_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_1_4_mile_ms")));

        // The per-run fields are filled only when the cursor has at least one row; otherwise they
        // keep their layout text.
        if(statsCursor.getCount() >0) {
            Integer speedInt = statsCursor.getInt(statsCursor.getColumnIndex("max_speed_e1"));
            mMaxSpeed.setText(formatSpeedTenths(speedInt, true));
            mDrag_0_60.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_60_mph_ms"))));
            mDrag_0_100.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_100_mph_ms"))));
            mDrag_0_100_0.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_100_0_mph_ms"))));
            mDrag_1_4_mile.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_1_4_mile_ms"))));
        }

        statsCursor.close();
        store.close();

    }

    /**
     * Follows the same steps as showImperialBests, but passes false to the speed formatter and
     * reads the kph and 400-meter columns.
     */
    private void showMetricBests() {
        RunStatsStore store = new RunStatsStore(getContext());
        store.open();
        Cursor statsCursor = store.findByRunId(runId);

        mMaxSpeedBest.setText(formatSpeedTenths(store.getMaxSpeed(2L), false));
        mDrag_0_60_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_100_kph_ms")));
        mDrag_0_100_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_200_kph_ms")));
        mDrag_0_100_0_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_0_200_0_kph_ms")));
        mDrag_1_4_mile_best.setText(formatTimestamp((int)store.getMinStat(2L, "drag_400_meters_ms")));

        if(statsCursor.getCount() >0) {
            Integer speedInt = statsCursor.getInt(statsCursor.getColumnIndex("max_speed_e1"));
            mMaxSpeed.setText(formatSpeedTenths(speedInt, false));
            mDrag_0_60.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_100_kph_ms"))));
            mDrag_0_100.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_200_kph_ms"))));
            mDrag_0_100_0.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_0_200_0_kph_ms"))));
            mDrag_1_4_mile.setText(formatTimestamp(statsCursor.getInt(statsCursor.getColumnIndex("drag_400_meters_ms"))));
        }

        statsCursor.close();
        store.close();

    }


    /**********************************************************************
     * Lifecycle callbacks
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup instance variables
        seekTime = 0;

        // Saved state takes precedence over arguments and restores position, play state, lockout
        // and panel visibility.
        if (savedInstanceState != null) {
            runId = savedInstanceState.getLong("run_id");
            seekTime = savedInstanceState.getInt("seek_time");
            userPaused = savedInstanceState.getBoolean("user_paused");
            lockout = savedInstanceState.getBoolean("lockout");
            controlPanelVisible = savedInstanceState.getBoolean("control_panel");
        } else if (getArguments() != null) {
            // A missing run_id argument gives -1.
            runId = getArguments().getLong("run_id", -1);
        }

        // The run is read once here without its image, and the cursor and adapter are closed as
        // soon as the RunHolder is built.
        RunDbAdapter adapter = new RunDbAdapter(getContext());
        adapter.open();

        Cursor cCursor = adapter.queryRunByIdNoImage(runId);
        run = RunHolder.fromCursor(cCursor);

        cCursor.close();
        adapter.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View viewRoot = inflater.inflate(R.layout.fragment_projected_run_review_drag, container, false);

        // Binding must happen before mSeekBar is used below; the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, viewRoot);

        // Posted, so the restored position is applied when the bar's queued work runs rather than
        // during inflation.
        mSeekBar.post(() -> mSeekBar.setProgress(seekTime));

        // The handler runs posted work on the main looper, where views can be touched.
        handler = new Handler(this.getContext().getMainLooper());

        return viewRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding clears the bound views; handler and run are dropped too, so onCreateView and
        // onCreate must run again before either is used.
        unbinder.unbind();

        // Release references
        handler = null;

        run = null;

        // Replay window will likely be held many references
        mReplayWindow = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video needs pausing; pauseReplayVideo records seekTime, so a save that
        // follows keeps the position while userPaused stays false.
        if (!userPaused) {
            pauseReplayVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground re-enables track creation and hides the announcement.
        mCreateTrackButton.setEnabled(true);
        mAnnouncementText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back.
        outState.putLong("run_id", runId);
        outState.putInt("seek_time", seekTime);
        outState.putBoolean("user_paused", userPaused);
        outState.putBoolean("lockout", lockout);
        outState.putBoolean("control_panel", controlPanelVisible);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Built at each start and cleared in onStop, so it exists only while the fragment is
        // started.
        distanceUnits = new DistanceUnits(getContext());

        // Prepare replay video
        hasVideo = prepareReplayVideo();

        updateReplayState(hasVideo);
    }

    @Override
    public void onStop() {
        super.onStop();

        distanceUnits = null;
        // The player is released at every stop; onStart reinitializes it through
        // prepareReplayVideo.
        mReplayWindow.release();
        mReplayWindow.setOnPreparedListener(null);
        // The seek listeners exist only when video was prepared.
        if (hasVideo) {
            removeSeekListeners();
        }
    }

    @Override
    public void setLockedOut(boolean lockedOut) {
        // The flag is stored even without video, so it survives saving; the controls are touched
        // only when video exists.
        lockout = lockedOut;
        if (!hasVideo) {
            return;
        }
        mSeekBar.setEnabled(!lockout);
        mPlayPauseButton.setEnabled(!lockout);
        // Lockout forces userPaused to true, so when it ends, setPlaybackPaused(userPaused) keeps
        // the video paused: a video that was playing, locked and then unlocked stays paused until
        // the user presses play.
        if (lockout) {
            userPaused = true;
            setPlaybackPaused(true);
            handler.removeCallbacks(progressUpdater);
        } else {
            setPlaybackPaused(userPaused);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Posting to the main-looper handler makes restartReplay touch views on the UI thread,
        // whatever thread the player calls from.
        handler.post(this::restartReplay);
    }

    @Override
    public void onAudioFocusGained() {
        // Resumes only when the fragment is resumed, the user had left it playing, and the window
        // is not already playing.
        if (isResumed() && !userPaused) {
            if (!mReplayWindow.isPlaying()) {
                setPlaybackPaused(false);
            }
        }
    }

    @Override
    public void onAudioFocusLost() {
    }
}
