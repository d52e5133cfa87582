/*
 * Runs the projected drag-race screen, where a record button starts a run and later stops and
 * finalizes it, alongside distance labels, an elapsed-time display and a drag meter. It gets the
 * recorder and vendor services from its ProjectionActivity host. When both services are present on
 * resume it proceeds at once; otherwise it registers as a service listener and waits for
 * onRecorderServiceBound. Starting a run sets recording and creates a run id. Stopping builds
 * helper callbacks carrying a shouldReview flag and passes them to RunLauncher.stopAndFinalize,
 * and showReviewFragment then swaps in either the run review or the drive selection screen. A
 * DragModeUpdateTask is posted on the main-thread handler on resume and when a run starts, and
 * onPause drops every pending post.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionActivity;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.FpvRecorderResultReceiver;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.services.racestate.DragModeDriver;
import com.melbevan.performance.android.experience.services.racestate.RaceStateService;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextViewBold;

public class ProjectedDragModeFragment extends Fragment implements
        FPVRecorderService.RecorderListener,
        ProjectionActivity.ServiceListener,
        ProjectionActivity.MenuRefreshListener
{
    /**
     * These view fields are package-visible so ProjectedDragModeFragment_ViewBinding can assign
     * them in onCreateView and null them in onDestroyView.
     */
    PrimaryFontTextViewBold mElapsedTimeText;

    DragMeter mDragMeter;

    PrimaryFontTextView mDistanceTravelledText;

    PrimaryFontTextView mDragDistanceText;

    ImageButton mRecord;

    FrameLayout mFinishingUpView;

    private Unbinder unbinder;

    /**
     * When true, the first onRecorderReady begins a run without a click, and the flag is cleared
     * as it is consumed.
     */
    private boolean autoStart;
    /**
     * A value of 0 turns off every video path here: no preview, no stopAllRecording on pause, and
     * no recording callback or finishing-up overlay when stopping.
     */
    private int videoPref;
    /**
     * Id of the current run, taken from arguments, saved state or createDefaultRun; it stays 0
     * when none of these supplied it, and it is what stopAndFinalize receives.
     */
    private long runId;

    private ProjectionCallbacks callbacks;

    private AudioManager audioManager;
    /**
     * Taken from the host on resume or from onRecorderServiceBound, and cleared in onPause and
     * onDestroyView.
     */
    private FPVRecorderService recorderService;

    VendorExtensionManagerService vendorExtensionService;

    RaceStateService raceStateService;

    DragModeDriver raceStateProvider;

    Handler handler;

    ProjectionActivity projectionHost;

    /**
     * True between beginRecording and startRecording; it chooses the click action and gates
     * refresh, camera-state updates and the stop on pause.
     */
    boolean recording;
    float distance;
    float dragDistance;
    private DistanceUnits distanceFormatter;
    private int uiMode;
    MediaPlayer mediaPlayer;

    /**
     * Reset in onCreate and set by startRecording only when videoPref is 0.
     */
    boolean stopRequested;
    boolean finishRequested;

    int elapsedCount = 0;

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; the starting value of 0
     * lets the first click through on any device that has been up for at least a second.
     */
    private long lastClickTime = 0;

    private final long timeoutNanos = 32000000;

    private final int initialMode = 0;

    private final int updateIntervalMs = 33;

    int frameCount = 32;
    long startTimeNanos = System.nanoTime();

    FpvRecorderResultReceiver.FpvRecorderListener recordingCallback = null;

    RunResultReceiver.RunResultListener vendorCallback = null;

    Runnable pendingRunnable = null;

    private final int stopDelayMs = 150;

    /**
     * Kept as a single instance because abandonAudioFocus in onPause identifies the focus holder
     * by this listener object.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new DragModeAudioFocusListener(ProjectedDragModeFragment.this);

    /**
     * One shared update task, so handler.removeCallbacksAndMessages(null) in onPause cancels it
     * together with anything else that was posted.
     */
    private final Runnable postRunnable = new DragModeUpdateTask(ProjectedDragModeFragment.this);

    private static ProjectedDragModeFragment newInstanceWithArgs(Bundle args) {
        ProjectedDragModeFragment fragment = new ProjectedDragModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * putLong unboxes runId, so passing a null Long throws NullPointerException.
     */
    public static ProjectedDragModeFragment newInstanceForRun(Long runId) {
        Bundle args = new Bundle();
        args.putLong("run_id", runId);
        return newInstanceWithArgs(args);
    }

    public static ProjectedDragModeFragment newInstanceWithOptions(boolean autoStart, int videoPref) {
        Bundle args = new Bundle();
        args.putInt("video_pref", videoPref);
        args.putBoolean("auto_start", autoStart);
        return newInstanceWithArgs(args);
    }

    /**
     * Sends the drag-stop action to FPVRecorderService through an explicit intent; true means
     * startService found the service, not that recording stopped, and startRecording ignores the
     * result.
     */
    private boolean sendStopAction(Context c) {
        Intent start = new Intent(c, FPVRecorderService.class);
        start.setAction("sACTION_DRAG_STOP");
        return (null != c.startService(start));
    }

    /**
     * Each of the three helpers below is built with this fragment and the shouldReview flag chosen
     * when the stop began.
     */
    private FpvRecorderResultReceiver.FpvRecorderListener createRecordingCallback(boolean shouldReview) {
        return new DragModeStartListener(ProjectedDragModeFragment.this, shouldReview);
    }

    private RunResultReceiver.RunResultListener createVendorCallback(boolean shouldReview) {
        return new DragModeReadyListener(ProjectedDragModeFragment.this, shouldReview);
    }

    private Runnable createStopRunnable(boolean shouldReview) {
        return new DragModeStartPoller(ProjectedDragModeFragment.this, shouldReview);
    }

    /**
     * Replaces the main container with the run review for runId when shouldReview is true, and
     * with drive selection otherwise; once onDestroyView has cleared projectionHost it returns
     * without navigating.
     */
    final void showReviewFragment(boolean shouldReview) {
        if (projectionHost == null) {
            return;
        }

        FragmentTransaction transaction;
        Fragment fragment;
        if (shouldReview) {
            transaction = getFragmentManager().beginTransaction();
            fragment = ProjectedRunReviewDragFragment.newInstanceForRun(runId);
        } else {
            transaction = getFragmentManager().beginTransaction();
            fragment = ProjectedSelectDriveFragment.newInstance();
        }

        transaction
                .replace(R.id.main_container, fragment)
                .commit();
    }

    /**
     * Ends the current run: disables the button, sends the stop action, clears recording, unmutes
     * the microphone, builds the helper callbacks and hands everything to
     * RunLauncher.stopAndFinalize.
     */
    private void startRecording(final boolean shouldReview) {
        mRecord.setEnabled(false);
        sendStopAction(getContext());

        // Clearing recording now means a refresh that arrives during finalization does not trigger
        // a second stop.
        recording = false;

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);

        pendingRunnable = createStopRunnable(shouldReview);

        vendorCallback = createVendorCallback(shouldReview);

        // With video on, a recording callback is built and the finishing-up overlay is shown, and
        // onPause hides it again; with video off, only stopRequested is set.
        if (videoPref != 0) {
            recordingCallback = createRecordingCallback(shouldReview);
            mFinishingUpView.setVisibility(View.VISIBLE);
        } else {
            stopRequested = true;
        }

        // runId must already hold the run being stopped; for a run started in this fragment,
        // beginRecording set it.
        RunLauncher.stopAndFinalize(getContext(), vendorCallback, recordingCallback, runId);
    }

    /**
     * false shows the record icon and true shows the stop icon.
     */
    private void updateRecordIcon(boolean recordState) {
        ImageButton iv = mRecord;
        Resources res = getResources();
        int id;
        if (!recordState) {
            id = R.drawable.hmi_ic_record_statelist;
        } else {
            id = R.drawable.hmi_ic_stop_statelist;
        }

        iv.setImageDrawable(res.getDrawable(id, null));
    }

    /**
     * Reached from onResume when both services are present, and from onRecorderServiceBound. With
     * autoStart it begins a run once. Otherwise, when idle with video on, it disables the button,
     * registers for recorder events and starts the preview.
     */
    private void onRecorderReady() {
        if (autoStart) {
            // Auto-start the run once the recorder is ready
            autoStart = false;
            beginRecording();
        } else {
            if (!recording && videoPref != 0) {
                mRecord.setEnabled(false);
                recorderService.setListener(this);
                RunLauncher.startPreview(getContext());
            }
        }
    }

    /**
     * Marks a run active, tells the host, and replaces runId with a freshly created run; the
     * update task is posted by the click handler or onResume, not here.
     */
    private void beginRecording() {
        recording = true;
        callbacks.setProjectionActive(recording);

        raceStateService = null;

        runId = RunLauncher.createDefaultRun(getContext(), null);

        updateRecordIcon(recording);
    }

    public static ProjectedDragModeFragment newInstance() {
        Bundle args = new Bundle();
        return newInstanceWithArgs(args);
    }

    /**
     * Any state code, whatever its value, replaces this screen with the camera failure notice.
     */
    @Override
    public void onStateCode(int code) {
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, ProjectedCameraFailureFragment.newInstance())
                .commit();
    }

    @Override
    public void onRecorderServiceBound(FPVRecorderService recorderService) {
        this.recorderService = recorderService;
        onRecorderReady();
    }

    @Override
    public void onVendorServiceBound(VendorExtensionManagerService vendorService) {
        this.vendorExtensionService = vendorService;
    }

    @Override
    public void onCameraStateChanged(boolean hasCamera) {
        // Applies only while idle; the update runs on the main-thread handler and rechecks
        // mRecord, because the view may be unbound before the post runs.
        if (!recording) {
            handler.post(() -> {
                if (mRecord != null) {
                    mRecord.setEnabled(hasCamera);
                }
            });
        }
    }

    @Override
    public void refresh() {
        // During a run, a host refresh stops the run with shouldReview false.
        if (recording) {
            startRecording(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callbacks = (ProjectionCallbacks) getHost();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
        }
    }

    /**
     * Example: clicks at 5000 ms and 5600 ms give 600 < 1000, so the second is dropped and
     * lastClickTime stays at 5000. An accepted click either stops a running run with review, or
     * posts the update task and starts a run.
     */
    public void onClick_recordButton(View view) {
        // Ignore clicks less than a second after the previous one
        final long currentClickTime = SystemClock.elapsedRealtime();
        final long elapsedTime = currentClickTime - lastClickTime;

        if (elapsedTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        if (recording) {
            startRecording(true);
        } else {
            handler.post(postRunnable);
            beginRecording();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are reset first so the defaults hold when there are no arguments; none of the
        // factories here puts is_recording, so it reads false unless something else supplied it.
        autoStart = false;
        recording = false;
        stopRequested = false;
        finishRequested = false;

        // -1 stands until saved state restores a ui_mode.
        uiMode = -1;

        if (getArguments() != null) {
            runId = getArguments().getLong("run_id");
            autoStart = getArguments().getBoolean("auto_start", false);
            recording = getArguments().getBoolean("is_recording", false);
            videoPref = getArguments().getInt("video_pref", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projected_run_mode_drag, container, false);
        unbinder = ButterKnife.bind(this, view);

        projectionHost = (ProjectionActivity) getHost();
        callbacks = (ProjectionCallbacks) getHost();

        // Saved state overrides the argument values for runId and recording, and the icon is only
        // updated on this restore path.
        if (savedInstanceState != null) {
            runId = savedInstanceState.getLong("run_id");
            recording = savedInstanceState.getBoolean("is_recording", recording);
            uiMode = savedInstanceState.getInt("ui_mode", uiMode);
            updateRecordIcon(recording);
        }

        // Main-looper handler used for camera-state updates and the update task; it is dropped in
        // onDestroyView.
        handler = new Handler(getContext().getMainLooper());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The host is told that no run is projected before callbacks is dropped.
        callbacks.setProjectionActive(false);
        callbacks = null;

        recorderService = null;

        projectionHost = null;
        handler = null;
        unbinder.unbind();
        unbinder = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // An active run keeps recording through a pause; only an idle screen with video on stops
        // all recording here.
        if (!recording) {
            if (videoPref != 0) {
                RunLauncher.stopAllRecording(getContext());
            }
        }
        projectionHost.setRefreshListener(null);
        // Removes every pending post, including the update task and any queued camera-state
        // update.
        handler.removeCallbacksAndMessages(null);

        if (recorderService != null) {
            recorderService.setCallback(null);
            recorderService.setListener(null);
        }

        recorderService = null;

        // After this, service-bound events no longer reach this fragment until onResume registers
        // it again.
        projectionHost.removeServiceListener(this);
        this.vendorExtensionService = null;
        raceStateService = null;
        raceStateProvider = null;

        distanceFormatter = null;

        // The player is stopped only if it is playing, then released and nulled so a later pause
        // skips it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }

        // audioManager is assigned in onResume, so this relies on onPause following onResume.
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager = null;

        // Hides the finishing-up overlay that startRecording may have shown.
        mFinishingUpView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        callbacks.refreshVendorState();
        callbacks.setProjectionActive(recording);

        projectionHost.setRefreshListener(this);

        distanceFormatter = new DistanceUnits(getContext());

        // 400 m is the default; with imperial units a quarter mile, 402.336 m, is used instead,
        // both for the label and for dragDistance.
        float distance = 400f;
        if (distanceFormatter.isImperial()) {
            mDragDistanceText.setText(distanceFormatter.formatDistanceLabel(distance = 402.336f));
        } else {
            mDragDistanceText.setText(distanceFormatter.formatDistanceLabel(distance));
        }

        // The travelled label is reset to zero on every resume.
        mDistanceTravelledText.setText(distanceFormatter.formatDistanceLabel(0f));

        dragDistance = distance;

        recorderService = projectionHost.getRecorderService();
        vendorExtensionService = projectionHost.getVendorService();

        // Both services must be present to proceed now. Otherwise the button stays disabled (when
        // idle with video on) until onRecorderServiceBound calls onRecorderReady;
        // onVendorServiceBound only stores its service.
        if (recorderService != null && vendorExtensionService != null) {
            onRecorderReady();
        } else {
            projectionHost.addServiceListener(this);
            if (!recording && videoPref != 0) {
                mRecord.setEnabled(false);
            }
        }

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Restarts the update task that onPause cancelled.
        handler.post(postRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These are the same keys that onCreateView reads back.
        outState.putLong("run_id", runId);
        outState.putBoolean("is_recording", recording);
        outState.putInt("ui_mode", uiMode);
    }
}
