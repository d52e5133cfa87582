/*
 * Bound and started Android service that runs a camera recorder with a data overlay, handling
 * intents one at a time on a private handler thread. onStartCommand posts each intent to
 * handleIntent, which moves recorderState between STOPPED, PREVIEW, WAITING_TO_RECORD and
 * RECORDING. The recorder's onFirstFrame completes a pending record request by calling
 * beginRecording. beginRecording reads the run from the database and posts a self-rescheduling
 * task that copies lap, touring or drag data from the vendor service into the recorder's
 * presentation while recording lasts. The rotation sensor, camera availability, device disconnects
 * and vendor binding all feed the same shared fields.
 */
package com.melbevan.performance.android.experience.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.Surface;

import com.melbevan.performance.android.experience.geo.GapCalculationEngine;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.services.racestate.DashboardState;
import com.melbevan.performance.android.experience.services.racestate.DragModeDriver;
import com.melbevan.performance.android.experience.services.racestate.TouringModeDriver;
import com.melbevan.performance.android.experience.services.racestate.TrackModeDriver;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.video.OverlayCameraRecorder;
import com.melbevan.performance.android.experience.video.StickyCamera2Opener;

import java.util.ArrayList;
import java.util.Objects;

public class FPVRecorderService extends Service implements OverlayCameraRecorder.RecorderListener, SensorEventListener, StickyCamera2Opener.DeviceListener {
    /**
     * Shared with CameraAvailabilityCallback and VendorServiceConnection; toString of a Class
     * gives "class " followed by the fully qualified name.
     */
    static final String TAG = FPVRecorderService.class.toString();

    /**
     * Static orientation code (1 or 3) written by the sensor path and reused as
     * computeOrientation's fallback; being static and public, every instance and any other class
     * sees the last value.
     */
    public static int orientation = 3;

    private final IBinder binder = new LocalBinder();
    /**
     * Set by the bound client through setListener and may be null, so every use checks it first.
     */
    RecorderListener listener;
    /**
     * isPreviewing and isRecording test only this field, so every state change is an assignment to
     * it.
     */
    RecorderState recorderState = RecorderState.STOPPED;
    VendorExtensionManagerService vendorService;
    /**
     * Set and cleared by VendorServiceConnection; unbindVendorService unbinds only while it is
     * true.
     */
    boolean vendorBound;
    OverlayCameraRecorder videoRecorder;
    /**
     * Handler on handlerThread; intents, queued start and stop tasks, camera availability
     * callbacks and the overlay tasks run here one at a time. It is set to null in onDestroy,
     * after which runOnHandler runs tasks inline.
     */
    Handler handler;

    private StateCallback callback;
    private SensorManager sensorManager;
    private ServiceConnection vendorConnection;
    private Sensor rotationSensor;
    private HandlerThread handlerThread;
    private ResultReceiver resultReceiver;
    private String outputFileName;
    private DistanceUnits unitPreferences;
    private long runId;
    /**
     * lastValueA and lastValueB hold the throttle and brake levels last sent to the presentation,
     * so unchanged values are not re-sent; overlayValue holds the last steering wheel angle.
     */
    private float lastValueA = 0f, lastValueB = 0f, overlayValue;
    /**
     * Marks that the recorder should be started when a camera becomes available; set by the
     * preview action and by a disconnect during preview, and cleared by the stop action and the
     * availability callbacks.
     */
    boolean pendingStart = false;

    // intent inputs
    public int videoLayout = 1;
    public boolean withSound = true;
    public boolean keepRunning = false;
    /**
     * maxResolution is compared with "1080p" in startRecordingTask; any other value, including
     * null when the extra is absent, gives 720. The three label strings cache the overlay texts
     * last sent.
     */
    private String maxResolution, lastTopLabel, lastTitle, lastBottomLabel;
    /**
     * 33,000,000 ns is 33 ms, roughly one frame at 30 frames per second; each overlay task
     * measures its real interval against it.
     */
    private final long frameIntervalNanos = 33000000L;
    /**
     * Bounds in milliseconds for the adaptive delays, so each delay stays within 0 to 34.
     */
    private final int minDelay=0, maxDelay = 34;
    /**
     * Current delay of each overlay task, starting at 33 ms and moved one step per run.
     */
    int raceStateDelay=33, lapDelay=33, presentationDelay=33;
    /**
     * Time of each task's previous run, set at construction, so the first measured interval
     * includes all the time before recording began.
     */
    long raceStateLastNanos=System.nanoTime(),lapLastNanos=System.nanoTime(),presentationLastNanos=System.nanoTime();

    /**
     * Extra output surfaces handed to each new OverlayCameraRecorder; changed only through
     * removeSurface and replaceSurface, and cleared in onDestroy.
     */
    private ArrayList<Surface> surfaces = new ArrayList<>();

    /**
     * Client callbacks: raw camera error codes through onStateCode, and camera readiness through
     * onCameraStateChanged.
     */
    public interface RecorderListener {
        void onStateCode(int code);
        void onCameraStateChanged(boolean ready);
    }

    public interface StateCallback {

    }

    /**
     * Returned from onBind so clients in the same process can call the service object directly.
     */
    public class LocalBinder extends Binder {
        public FPVRecorderService getService() {
            return FPVRecorderService.this;
        }
    }

    /**
     * STOPPED follows a release or disconnect; PREVIEW is set when the first frame arrives with no
     * record request; WAITING_TO_RECORD covers a recorder started for a record request that has
     * not yet delivered a frame; RECORDING is set once beginRecording starts writing.
     */
    enum RecorderState {
        STOPPED, PREVIEW, WAITING_TO_RECORD, RECORDING
    }

    /**
     * Registered in onCreate on the handler, so availability changes arrive on the handler thread;
     * unregistered in onDestroy.
     */
    private CameraManager.AvailabilityCallback cameraCallback = new CameraAvailabilityCallback(this);

    /**
     * Registered in onCreate for power, shutdown and storage actions, and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver systemEventReceiver = new SystemEventReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The handler thread is started first because the camera availability callback is registered
     * on its handler; the receiver, the vendor binding, the sensor and the camera callback follow,
     * and onDestroy undoes each.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Starting FPVRecorderService...");

        maxResolution = "1080p";
        videoLayout = 1;

        // The second argument is the thread priority in android.os.Process terms.
        handlerThread = new HandlerThread("FPVRecorderServiceHandler", 7);

        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());

        IntentFilter systemEventFilter = new IntentFilter();

        systemEventFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        systemEventFilter.addAction(Intent.ACTION_SHUTDOWN);
        systemEventFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
        systemEventFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        systemEventFilter.addAction("android.intent.action.DEVICE_STORAGE_FULL");

        registerReceiver(systemEventReceiver, systemEventFilter);

        vendorConnection = createVendorConnection();

        Intent vendorIntent = new Intent(this, VendorExtensionManagerService.class);
        // Binding completes asynchronously, so vendorService stays null until
        // VendorServiceConnection.onServiceConnected runs.
        this.bindService(vendorIntent, vendorConnection, BIND_AUTO_CREATE);

        // Any exception while getting or registering the sensor is only logged, and the service
        // then continues without orientation updates.
        try {

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch(Exception e) {

            Log.d(TAG,"Hardware compatibility issue");
        }

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        cameraManager.registerAvailabilityCallback(cameraCallback, handler);

        unitPreferences = new DistanceUnits(this);
    }

    /**
     * Angles are in degrees. z strictly between -45 and 45 gives 3; otherwise |y| >= 45 gives 3; z
     * < -45 gives 1; z > 45 gives 3. Only z exactly ±45 with |y| < 45 keeps the current static
     * value. Example: z = -60 with y = 10 gives 1, while z = -60 with y = 50 gives 3.
     */
    private int computeOrientation(float zAngle, float yAngle) {

        int retVal;
        if (zAngle > -45 && zAngle < 45) {

            retVal = 3;

        } else if (Math.abs(yAngle) >= 45) {

            retVal = 3;

        } else if(zAngle < -45) {

            retVal = 1;

        } else if (zAngle > 45) {

            retVal = 3;

        } else {
            //default to fixed orientation
            retVal = orientation;
        }

        return retVal;
    }

    @Override
    public void onRebind(Intent intent) {

        Log.v(TAG, "onRebind");

        super.onRebind(intent);
    }

    /**
     * Stops the service when a client unbinds, unless a recording is running or keepRunning is
     * set; returning true makes the system call onRebind for later bindings.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");

        super.onUnbind(intent);

        if (!isRecording() && !keepRunning) {
            stopSelf();
        }

        return true;
    }

    /**
     * stopRecording(false) queues the stop task; quitSafely below still delivers messages that are
     * already due, so the stop task runs before the thread ends.
     */
    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy");

        stopRecording(false);

        surfaces.clear();

        sensorManager.unregisterListener(this);

        // Only presentationTask is removed here; lapTask and raceStateTask return without
        // rescheduling once recorderState is no longer RECORDING.
        handler.removeCallbacks(presentationTask);
        // From here on, runOnHandler runs tasks on the caller's thread.
        handler = null;

        if (handlerThread != null) {

            handlerThread.quitSafely();
            handlerThread = null;
        }

        unbindVendorService();

        unregisterReceiver(systemEventReceiver);

        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

        cameraManager.unregisterAvailabilityCallback(cameraCallback);

        unitPreferences = null;

        keepRunning = false;

        super.onDestroy();
    }

    /**
     * Only rotation vector events are handled.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor == rotationSensor) { // only the rotation vector sensor updates the orientation

            // Only the first four components of a longer vector are passed on.
            if (event.values.length > 4) {

                float[] truncatedRotationVector = new float[4];
                System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);

                updateOrientation(truncatedRotationVector);

            } else {

                updateOrientation(event.values);
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    /**
     * Intents are handled on the handler thread, not the main thread. START_STICKY lets the system
     * restart the service with a null intent, which handleIntent ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handler.post(() -> handleIntent(intent));

        return START_STICKY;
    }

    private void setRunId(long id) {
        this.runId = id;
    }

    /**
     * Sends the ordinal of the result code, so the receiver must decode it with the same enum
     * order; with no receiver, nothing is sent.
     */
    private void sendResult(ResultReceiver resultReceiver, RunLauncher.ResultCode resultCode, Bundle bundle) {

        if (resultReceiver != null) {

            resultReceiver.send(resultCode.ordinal(), bundle);
        }
    }

    /**
     * Copies the vendor steering wheel angle into the presentation, but only for layouts above 1
     * and only while recording with a recorder present.
     */
    private void updateVendorOverlay(VendorExtensionManagerService vendorService, int videoLayout) {

        if (videoLayout <= 1) return;

        if (!isRecording() || videoRecorder == null) return;

        overlayValue = vendorService.getSteeringWheelStore().getSteeringWheelAngle();

        final var presentation = videoRecorder.getPresentation();

        if(presentation != null) {

            presentation.setSteeringWheel(overlayValue);
        }
    }

    /**
     * getOrientation fills azimuth, pitch and roll in radians for the X/Z-remapped matrix; roll
     * and pitch are negated and scaled. Example: a roll of 1.0 rad gives zAngle = -57, which with
     * a small pitch gives orientation 1.
     */
    private void updateOrientation(float[] rotationVector) {
        float[] rotationMatrix = new float[9];
        float[] adjustedMatrix = new float[9];
        float[] rotation = new float[3];

        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, adjustedMatrix);

        SensorManager.getOrientation(adjustedMatrix, rotation);

        // radians to (approximate) degrees
        float zAngle = rotation[2] * -57.0f;
        float yAngle = rotation[1] * -57.0f;

        orientation = computeOrientation(zAngle, yAngle);
    }

    /**
     * A current preview or recording is stopped first, then a fresh recorder is built. With
     * attemptImmediate both steps run on the calling thread; otherwise both are queued on the
     * handler in that order. It returns true in every case.
     */
    boolean startRecorder(boolean attemptImmediate) {

        if (isPreviewing() || isRecording()) {

            stopRecording(attemptImmediate);
        }

        if (attemptImmediate) {

            startRecordingTask.run();

        } else {

            handler.post(startRecordingTask);
        }

        return true;
    }

    /**
     * While recording, nothing changes. With no preview, the state becomes WAITING_TO_RECORD and a
     * new recorder starts, so the caller sees WAITING_TO_RECORD and onFirstFrame begins the
     * recording later. With a preview, recording starts on the existing recorder; if
     * beginRecording fails, the returned state is PREVIEW.
     */
    private RecorderState updateRecordingState(boolean attemptImmediate) {

        if (isRecording()) {

            return recorderState;
        }

        if (!isPreviewing()){

            recorderState = RecorderState.WAITING_TO_RECORD;

            startRecorder(attemptImmediate);

        } else {

            recorderState = RecorderState.RECORDING;

            beginRecording();
        }

        return recorderState;
    }

    /**
     * Action strings must match exactly. A null intent or action returns without any result, while
     * an unmatched action sends ACTION_UNKNOWN. Only the stop action replaces resultReceiver, so
     * the other actions report to the receiver the last stop carried, or to none.
     */
    private void handleIntent(Intent intent) {

        if (intent == null) return;

        Bundle bundle = null;

        RunLauncher.ResultCode resultCode = RunLauncher.ResultCode.SUCCESS;

        String action = intent.getAction();

        if (action == null) return;

        switch (action) {

            // pendingStart stays set after this start, so the next camera-available callback
            // starts the recorder again unless an unavailable callback clears the flag first.
            case "ACTION_PREVIEW":

                if (isRecording()) {

                    stopRecording(true);
                }

                readIntentExtras(intent);

                pendingStart = true;
                startRecorder(true);
                break;

            case "sACTION_RECORD":

                // The -1 default and the <= 0 check turn a missing or non-positive id into
                // FAILURE.
                long runId = intent.getLongExtra("RUN_ID", -1);

                if (runId <= 0) {

                    resultCode = RunLauncher.ResultCode.FAILURE;

                    break;
                }

                if (isRecording()) {

                    // A repeated record request for the run already being recorded returns without
                    // sending a result.
                    if (this.runId == runId) return;

                    stopRecording(true);
                }

                setRunId(runId);

                readIntentExtras(intent);

                // Storage is checked first; success is reported only if the state is RECORDING
                // right after the call, with the run id and a started flag in the bundle.
                if (hasStorageSpace() && updateRecordingState(true) == RecorderState.RECORDING) {

                    resultCode = RunLauncher.ResultCode.SUCCESS;

                    bundle = new Bundle();
                    bundle.putLong("RUN_ID", this.runId);
                    bundle.putBoolean("RESULT_COLLECTION_STARTED", true);

                } else {
                    resultCode = RunLauncher.ResultCode.FAILURE;
                }

                break;

            case "sACTION_STOP":

                pendingStart = false;

                resultCode = RunLauncher.ResultCode.SUCCESS;

                // The stored receiver gets the stop task's stopped bundle and then the SUCCESS
                // result sent below, so it receives two results.
                resultReceiver = intent.getParcelableExtra("RESULT_RESULT_RECEIVER");

                stopRecording(true);

                stopSelf();

                break;

            // Sends SUCCESS with no bundle to the current receiver.
            case "sACTION_NOOP":

                break;

            default:

                resultCode = RunLauncher.ResultCode.ACTION_UNKNOWN;
        }

        sendResult(resultReceiver, resultCode, bundle);
    }

    /**
     * Layout and sound keep their current values when their extras are missing, but maxResolution
     * becomes null, which startRecordingTask turns into 720. Units are reloaded so the overlays
     * use the current preference.
     */
    private void readIntentExtras(Intent intent) {

        videoLayout = intent.getIntExtra("VIDEO_LAYOUT", videoLayout);

        withSound = intent.getBooleanExtra("WITH_SOUND", withSound);

        maxResolution = intent.getStringExtra("MAX_VERTICAL_RESOLUTION");

        if (unitPreferences != null) {

            unitPreferences.loadUnits(this);
        }
    }

    private ServiceConnection createVendorConnection() {

        return new VendorServiceConnection(this);
    }

    /**
     * Registering a null receiver returns the current sticky low-storage broadcast, if there is
     * one. With none, storage counts as enough; otherwise DisplayFormatter decides.
     */
    private boolean hasStorageSpace() {

        final var lowStorageIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));

        return lowStorageIntent == null || DisplayFormatter.hasFreeStorage();
    }

    /**
     * The state is set to RECORDING before startRecording is called, and the run is then read to
     * choose the overlay task. Any exception, such as a missing presentation or run, sets PREVIEW
     * while a recorder exists and STOPPED otherwise; no overlay task is posted if the failure
     * comes before the posts.
     */
    private void beginRecording() {

        try {

            videoRecorder.getPresentation().setOverlayMode(videoLayout, unitPreferences.isImperial());

            videoRecorder.resumePreview();

            recorderState = RecorderState.RECORDING;

            videoRecorder.startRecording();

            final var dbAdapter = new RunDbAdapter(this);

            dbAdapter.open();

            RunHolder runHolder = RunHolder.fromCursor(dbAdapter.queryRunByIdNoImage(runId));

            dbAdapter.close();

            outputFileName = runHolder.getVideoPath();

            // run mode 1 with a track: lap overlay; mode 2: drag overlay; otherwise touring overlay
            if (runHolder.getRunMode() == 1 && runHolder.getTrackId() > 0) {

                handler.post(lapTask);

            } else if (runHolder.getRunMode() == 2) {

                // The best drag times are loaded once, then presentationTask keeps the current
                // values up to date; the handler runs the two posts in this order.
                handler.post(() -> updateDragOverlay());

                handler.post(presentationTask);

            } else {
                     
                handler.post(raceStateTask);
            }

        } catch (Exception e) {

            Log.e(TAG, "Error starting video recording: ", e);

            recorderState = videoRecorder != null ? RecorderState.PREVIEW : RecorderState.STOPPED;
        }
    }

    /**
     * Builds a new recorder each time with the current surface list and a height of 1080 for
     * "1080p" or 720 otherwise; recorderState is left unchanged until onFirstFrame.
     */
    private final Runnable startRecordingTask = () -> {

        videoRecorder = new OverlayCameraRecorder(this);

        videoRecorder.setExtraSurfaces(surfaces);

        videoRecorder.setVideoHeight(Objects.equals(maxResolution, "1080p") ? 1080 : 720);

        videoRecorder.start(this, this, withSound);
    };

    /**
     * The output path is set just before release and is empty when no run supplied one. The
     * stopped result is sent even when no recorder existed.
     */
    private final Runnable stopRecordingTask = () -> {

        if (videoRecorder != null) {

            videoRecorder.setOutputPath(outputFileName == null ? "" : outputFileName);

            videoRecorder.release();

            recorderState = RecorderState.STOPPED;

            Log.d(TAG, "Stopped Recording...");
        }

        videoRecorder = null;

        Bundle bundle = new Bundle();

        bundle.putBoolean("RESULT_COLLECTION_STOPPED", true);

        sendResult(resultReceiver, RunLauncher.ResultCode.SUCCESS, bundle);
    };

    /**
     * The first frame completes a pending transition: WAITING_TO_RECORD begins recording, STOPPED
     * becomes PREVIEW and tells the listener the camera is ready, and PREVIEW or RECORDING stay as
     * they are.
     */
    @Override
    public void onFirstFrame() {

        Log.d(TAG, "Camera ready! ... Recording ...");

        switch (recorderState) {
            case PREVIEW:
            case RECORDING:

            break;
            case WAITING_TO_RECORD:

            beginRecording();

            break;
            default:   // STOPPED

            if (listener != null) {

                listener.onCameraStateChanged(true);
            }

            recorderState = RecorderState.PREVIEW;
        }
    }

    /**
     * A recording is stopped through the handler, and a preview sets pendingStart so the next
     * camera-available callback restarts it. The state is STOPPED right away in either case.
     */
    @Override
    public void onDeviceDisconnected(CameraDevice cameraDevice) {

        Log.d("ondisconnected"," cameraDisconnected " + recorderState + " " + pendingStart);

        if (isRecording()) {

            stopRecording(false);
        }

        if (isPreviewing()){

            pendingStart = true;

        }

        recorderState = RecorderState.STOPPED;

        if (listener != null) {

            listener.onCameraStateChanged(false);
        }
    }

    @Override
    public void onSurfacesReady() {


    }

    /**
     * Camera errors are passed to the listener as raw codes.
     */
    @Override
    public void onCameraError(int code) {

        if (listener != null) listener.onStateCode(code);
    }

    /**
     * A null surface is ignored. Otherwise the removal is queued and followed at once by a stop
     * that releases the recorder and sets STOPPED; no new recorder is started here.
     */
    public void removeSurface(Surface surface) {

        if (surface == null) return;

        runOnHandler(() -> {

            surfaces.remove(surface);

            stopRecording(true);
        });
    }

    /**
     * Reads handler once into a local, so onDestroy setting the field to null cannot cause a
     * failure between the check and the post; once it is null, tasks run on the caller's thread.
     */
    private void runOnHandler(Runnable task) {

        final Handler h = handler;

        if (h != null) {

            h.post(task);

        } else {

            task.run();
        }
    }

    /**
     * Changes only the list used by the next recorder, and the running recorder is left as is. A
     * null primary just adds secondary, and identical arguments do nothing.
     */
    public void replaceSurface(Surface primary, Surface secondary) {

        if(primary == secondary) return;

        runOnHandler(() -> {

            if(primary != null) {

                surfaces.remove(primary);
            }

            surfaces.add(secondary);
        });
    }

    public void setListener(RecorderListener listener) {

        this.listener = listener;
    }

    public void setCallback(StateCallback callback) { this.callback = callback; }

    public boolean isPreviewing() {

        return recorderState == RecorderState.PREVIEW;
    }

    public boolean isRecording() {

        return recorderState == RecorderState.RECORDING;
    }

    /**
     * Immediate stops run on the caller's thread; others wait behind work already queued on the
     * handler.
     */
    public void stopRecording(boolean attemptImmediate) {

        if (attemptImmediate) {

            stopRecordingTask.run();

        } else {

            handler.post(stopRecordingTask);
        }
    }

    /**
     * Unbinds only after a successful connection, then drops the connection, so a second call does
     * nothing.
     */
    public void unbindVendorService() {

        if (vendorBound && vendorConnection != null) {

            unbindService(vendorConnection);

            vendorConnection = null;
            vendorService = null;
            vendorBound = false;
        }
    }

    /**
     * Reads column 5 of the run row as the track id, then loads that track's best drag results for
     * the current unit system. Metric results fill the same presentation slots as the imperial
     * ones, for example 0-100 km/h in the 0-60 slot.
     */
    public void updateDragOverlay() {

        if (!isRecording() || videoRecorder == null) return;

        final var runDbAdapter = new RunDbAdapter(this);

        runDbAdapter.open();

        final var track = runDbAdapter.queryRunByIdNoImage(runId);

        long trackId = track.getLong(5);

        runDbAdapter.close();

        final var runStatsStore = new RunStatsStore(this);

        runStatsStore.open();

        final var presentation = videoRecorder.getPresentation();

        if(unitPreferences.isImperial()) {

            presentation.setDragMaxSpeedBest(runStatsStore.getMaxSpeed(trackId), true);
            presentation.setDrag0To60Best(runStatsStore.getMinStat(trackId, "drag_0_60_mph_ms"));
            presentation.setDrag0To100Best(runStatsStore.getMinStat(trackId, "drag_0_100_mph_ms"));
            presentation.setDrag0To100To0Best(runStatsStore.getMinStat(trackId, "drag_0_100_0_mph_ms"));
            presentation.setDrag1To4MileBest(runStatsStore.getMinStat(trackId, "drag_1_4_mile_ms"));
        } else {

            presentation.setDragMaxSpeedBest(runStatsStore.getMaxSpeed(trackId), false);
            presentation.setDrag0To60Best(runStatsStore.getMinStat(trackId, "drag_0_100_kph_ms"));
            presentation.setDrag0To100Best(runStatsStore.getMinStat(trackId, "drag_0_200_kph_ms"));
            presentation.setDrag0To100To0Best(runStatsStore.getMinStat(trackId, "drag_0_200_0_kph_ms"));
            presentation.setDrag1To4MileBest(runStatsStore.getMinStat(trackId, "drag_400_meters_ms"));
        }

        runStatsStore.close();
    }

    /**
     * Drag overlay, called from presentationTask. Progress is distance divided by the target
     * distance, capped at 1, so 201.168 m in imperial gives 0.5. Gauge texts and levels are sent
     * only when they differ from the cached values, which are shared with the touring and lap
     * overlays.
     */
    final void updateRaceOverlay() {

        if (!isRecording() || videoRecorder == null ||
                vendorService == null || vendorService.getRaceStateService() == null) return;

        DragModeDriver driver = vendorService.getRaceStateService().getDragDriver();

        if (driver == null) return;

        final var presentation = videoRecorder.getPresentation();

        if (unitPreferences.isImperial()) {

            // progress over a quarter mile in meters
            float dragScale = driver.getDistanceMeters() / 402.336F;

            presentation.setDragPercentage(dragScale > 1 ? 1 : dragScale);
            presentation.setDragMaxSpeedCur(driver.getMaxSpeed(), true);

            presentation.setDrag0To60Cur(driver.getZeroTo60MphMs(), driver.isZeroTo60Done());
            presentation.setDrag0To100Cur(driver.getZeroTo100MphMs(), driver.isZeroTo100Done());
            presentation.setDrag0To100To0Cur(driver.getStop100To0Ms(), driver.isStop100Done());
            presentation.setDrag1To4MileCur(driver.getQuarterMileMs(), driver.isQuarterMileDone());

        } else {

            float dragScale = driver.getDistanceMeters() / 400.0F;

            presentation.setDragPercentage(dragScale > 1 ? 1 : dragScale);
            presentation.setDragMaxSpeedCur(driver.getMaxSpeed(), false);

            presentation.setDrag0To60Cur(driver.getZeroTo100KphMs(), driver.isKph100Done());
            presentation.setDrag0To100Cur(driver.getZeroTo200KphMs(), driver.isKph200Done());
            presentation.setDrag0To100To0Cur(driver.getStop200To0KphMs(), driver.isStop200Done());
            presentation.setDrag1To4MileCur(driver.getFourHundredMetersMs(), driver.isFourHundredDone());
        }

        DashboardState gauges = driver.getGauges();

        String mainStat = gauges.getSpeedText();

        if (!mainStat.equals(lastTopLabel)) {

            presentation.setSpeed(mainStat = (lastTopLabel = mainStat), gauges.getSpeedGauge());
        }

        String tachStat = gauges.getGearName();

        if (!tachStat.equals(lastBottomLabel)) {

            presentation.setTach(tachStat = (lastBottomLabel = tachStat), gauges.getRpmPercent());
        }

        String gearStat = gauges.getGearLabel();

        if (!gearStat.equals(lastTitle)) {

            presentation.setGear(gearStat = (lastTitle = gearStat));
        }

        float throttle = gauges.getThrottle();

        // The exact float comparison means any change, however small, is sent.
        if (lastValueA != throttle) {
            presentation.setThrottle(lastValueA = throttle);
        }

        float brakeLevel = gauges.getBrakeLevel();

        if (lastValueB != brakeLevel) {
            presentation.setBrakeLevel(lastValueB = brakeLevel);
        }
    }

    /**
     * Touring overlay, called from raceStateTask. Each run attaches the track view to the driver
     * and always sets elapsed time and distance; the gauge values are sent only on change.
     */
    public void updateRaceStateOverlay() {

        if (!isRecording() || videoRecorder == null ||
                vendorService == null || vendorService.getRaceStateService() == null) return;

        TouringModeDriver touringModeDriver =
            vendorService.getRaceStateService().getTouringDriver();

        if (touringModeDriver == null) return;

        final var presentation = videoRecorder.getPresentation();

        if (presentation == null) return;

        touringModeDriver.setTrackView(presentation.getTrackView());

        DashboardState gauges = touringModeDriver.getRaceState();

        presentation.setTouringTime(gauges.getElapsedTime());

        presentation.setTouringDistance(touringModeDriver.getDistanceText());

        String mainStat = gauges.getSpeedText();

        if (!mainStat.equals(lastTopLabel)) {

            presentation.setSpeed(mainStat = (lastTopLabel = mainStat), gauges.getSpeedGauge());
        }

        String tachStat = gauges.getGearName();

        if (!tachStat.equals(lastBottomLabel)) {

            presentation.setTach(tachStat = (lastBottomLabel = tachStat), gauges.getRpmPercent());
        }

        String gearStat = gauges.getGearLabel();

        if (!gearStat.equals(lastTitle)) {

            presentation.setGear(gearStat = (lastTitle = gearStat));
        }

         float throttle = gauges.getThrottle();

        if (lastValueA != throttle) {
            presentation.setThrottle(lastValueA = throttle);
        }

        float brakeLevel = gauges.getBrakeLevel();

        if (lastValueB != brakeLevel) {
            presentation.setBrakeLevel(lastValueB = brakeLevel);
        }

    }

    /**
     * Layout 1 has no lap overlay. A best lap of 0 means no best lap yet, which also resets the
     * split time.
     */
    public void updateLapOverlay() {

        if (!isRecording() || videoRecorder == null || videoLayout == 1) return;

        final var presentation = videoRecorder.getPresentation();

        if (presentation == null) return;

        if (vendorService == null || vendorService.getRaceStateService() == null)
            return;

        TrackModeDriver driver = vendorService.getRaceStateService().getTrackDriver();

        if (driver == null) return;

        driver.setTrackView(presentation.getTrackView());

        GapCalculationEngine gap = driver.getTrackSession();

        if (gap == null) return;

        // The gap is negated while the lap timer is in a segment, so 1,500,000 µs is shown as
        // -1,500,000; outside a segment it is 0.
        long gapLength = driver.getLapTimer().isInSegment() ? -driver.getTrackSession().getGapMicros() : 0;
        long bestTime = gap.getBestLap() != null ? gap.getBestLap().getDurationMicros() : 0;

        presentation.updateLapTimes(gapLength, driver.getLastLapDuration(), bestTime);

        if (bestTime == 0) {

            presentation.resetSplitTime();
        }

        DashboardState gauges = driver.getStateHolder();

        presentation.setElapsedTime(gauges.getElapsedTime());

        String mainStat = gauges.getSpeedText();

        if (mainStat != lastTopLabel) {
            presentation.setSpeed(mainStat = (lastTopLabel = mainStat), gauges.getSpeedGauge());
        }

        String tachStat = gauges.getGearName();

        if (!tachStat.equals(lastBottomLabel)) {
            presentation.setTach(tachStat = (lastBottomLabel = tachStat), gauges.getRpmPercent());
        }

        String gearStat = gauges.getGearLabel();

        if (!gearStat.equals(lastTitle)) {
            presentation.setGear(gearStat = (lastTitle = gearStat));
        }

        float throttle = gauges.getThrottle();

        if (lastValueA != throttle) {
            presentation.setThrottle(lastValueA = throttle);
        }

        float brakeLevel = gauges.getBrakeLevel();

        if (lastValueB != brakeLevel) {
            presentation.setBrakeLevel(lastValueB = brakeLevel);
        }
    }

    /**
     * Each run updates the overlays, then reposts itself. If 33 ms or more passed since the
     * previous run, the delay drops by 1 ms, to no less than 0; otherwise it rises by 1 ms, to no
     * more than 34. Example: a delay of 33 with runs 40 ms apart becomes 32. It stops once a run
     * finds recording over.
     */
    public final Runnable lapTask = new Runnable() {

        @Override
        public void run() {

            if(!isRecording()) return;

            updateVendorOverlay(vendorService, videoLayout);

            updateLapOverlay();

            long now = System.nanoTime();

            long elapsed = now - lapLastNanos;

            // shorten the delay when updates fall behind the frame interval, else lengthen it
            if (elapsed >= frameIntervalNanos) {

                lapDelay = Math.max(minDelay, lapDelay - 1);

            } else {

                lapDelay = Math.min(maxDelay, lapDelay + 1);
            }

            lapLastNanos = now;

            handler.postDelayed(this, lapDelay);
        }
    };

    /**
     * Same adaptive loop as lapTask, driving the touring overlay for runs that are neither lap nor
     * drag runs.
     */
    public final Runnable raceStateTask = new Runnable() {

        @Override
        public void run() {

            if(!isRecording()) return;

            updateVendorOverlay(vendorService, videoLayout);

            updateRaceStateOverlay();

            final long now = System.nanoTime();

            long elapsed = now - raceStateLastNanos;

            // shorten the delay when updates fall behind the frame interval, else lengthen it
            if (elapsed >= frameIntervalNanos) {

                raceStateDelay = Math.max(minDelay, raceStateDelay - 1);

            } else {

                raceStateDelay = Math.min(maxDelay, raceStateDelay + 1);
            }

            handler.postDelayed(this, raceStateDelay);

            raceStateLastNanos = now;
        }
    };

    /**
     * Same adaptive loop for drag runs; it is also the only task whose pending runs onDestroy
     * removes.
     */
    public final Runnable presentationTask = new Runnable() {

        @Override
        public void run() {

            if (!isRecording()) return;

            updateVendorOverlay(vendorService, videoLayout);

            updateRaceOverlay();

            final long now = System.nanoTime();

            long elapsed = now - presentationLastNanos;

            // shorten the delay when updates fall behind the frame interval, else lengthen it
            if (elapsed >= frameIntervalNanos) {

                presentationDelay = Math.max(minDelay, presentationDelay - 1);

            } else {

                presentationDelay = Math.min(maxDelay, presentationDelay + 1);
            }

            handler.postDelayed(this, presentationDelay);

            presentationLastNanos = now;
        }
    };
}
