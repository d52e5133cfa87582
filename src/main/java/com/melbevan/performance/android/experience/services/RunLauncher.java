/*
 * Creates a run row from the saved default preferences and sends explicit intents to the FPV
 * recorder service and the vendor extension service to preview, start and stop recording. Every
 * method is static and reads the default SharedPreferences, so the preference keys below are the
 * only state shared between calls. createDefaultRun inserts the row, retitles it, derives its
 * video path, tells the caller's listener the new id and then starts both recorders. Stopping goes
 * through stopAndFinalize, which can also recompute the run's duration in the background before it
 * sends both stop intents.
 */
package com.melbevan.performance.android.experience.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedDragModeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedRunModeFragment;
import com.melbevan.performance.android.experience.projection.fragments.ProjectedSelectTrackFragment;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.services.vendorextension.RunResultReceiver;
import com.google.android.apps.auto.sdk.CarActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executors;

public class RunLauncher {
    private static final String PREF_DEFAULT_TRACK_ID = "pref_default_track_id";
    private static final String PREF_DEFAULT_RUN_MODE = "pref_default_run_mode";
    private static final String PREF_DEFAULT_VIDEO_OVERLAY = "pref_default_video_overlay";
    private static final String PREF_DEFAULT_VEHICLE_ID = "pref_default_vehicle_id";
    private static final String PREF_CURRENTLY_SELECTED_USER = "perf_current_driver_id";
    private static final String PREF_GUEST_MODE_ENABLED = "pref_default_guest_mode";
    private static final String PREF_RECORD_SOUND = "pref_default_record_sound";
    private static final String PREF_VIDEO_RESOLUTION = "pref_default_video_resolution";

    // values of the run mode preference
    private static final int RUN_MODE_FREEFORM = 0;
    private static final int RUN_MODE_ROUND_TRIP = 1;
    private static final int RUN_MODE_DRAG = 2;

    public static final String KEY_RUN_ID = "RUN_ID";
    public static final String KEY_RESULT_RECEIVER = "RESULT_RESULT_RECEIVER";
    public static final String KEY_RESULT_COLLECTION_STARTED = "RESULT_COLLECTION_STARTED";
    public static final String KEY_RESULT_COLLECTION_STOPPED = "RESULT_COLLECTION_STOPPED";
    public static final String KEY_VIDEO_LAYOUT = "VIDEO_LAYOUT";
    public static final String KEY_WITH_SOUND = "WITH_SOUND";
    public static final String KEY_MAX_VERTICAL_RESOLUTION = "MAX_VERTICAL_RESOLUTION";

    /**
     * Both stop actions carry the same string; the intents still reach different services because
     * each one names its target class explicitly.
     */
    public static final String ACTION_STOP_VENDOR = "sACTION_STOP";
    public static final String ACTION_STOP_FPV = "sACTION_STOP";
    public static final String ACTION_RECORD_VENDOR = "ACTION_RECORD";
    public static final String ACTION_RECORD_FPV = "sACTION_RECORD";

    public static final String ACTION_PREVIEW = "ACTION_PREVIEW";

    /**
     * FpvRecorderResultReceiver matches incoming codes against ordinal(), so the order of these
     * constants is part of the contract with whoever sends results; inserting or reordering
     * constants changes the numbers those senders and receivers compare.
     */
    public enum ResultCode {
        SUCCESS,
        FAILURE,
        ACTION_UNKNOWN
    }

    /**
     * Create a run in the database, using the default values. This method's return value indicates
     * the ID of the run just created.
     *
     * @param context The context from which to fetch default preference values.
     * @return Run ID if default run creation was successful. -1 if the default run failed to create.
     */
    public static long createDefaultRun(Context context, RunResultReceiver receiver) {
        Date date = Calendar.getInstance().getTime();

        String title = "New Drive";
        String mapsUrl = "none";
        String gpsLog = "";
        Integer altitude = 0;
        Integer driveStyle = 0; //start with default
        String trackName = ""; //defaults to empty string
        long vehicleId = 0;
        Bitmap runImage = null;
        Float distance = 0.0f;
        int numLaps = 0;
        String fastestLap = "";
        String globalUrl = null;
        String diagnostVehlDataFile = "";

        RunDbAdapter runDbAdapter = new RunDbAdapter(context);
        runDbAdapter.open();
        TrackMetadataDbAdapter trackMetaDbAdapter = new TrackMetadataDbAdapter(context);
        trackMetaDbAdapter.open();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Vehicle and track ids are stored as strings and parsed here, before the try block, so a
        // non-numeric value throws NumberFormatException out of this method rather than returning
        // -1.
        vehicleId = Long.parseLong(pref.getString(PREF_DEFAULT_VEHICLE_ID, "0"));

        int runMode = pref.getInt(PREF_DEFAULT_RUN_MODE, RUN_MODE_FREEFORM);

        long trackId = 0;
        // Only round-trip runs get a track: the track id comes from preferences and the name is
        // looked up only for a positive id that has a matching row, so other modes keep trackId 0
        // and an empty name.
        if (runMode == RUN_MODE_ROUND_TRIP) {
            String trackIdStr = pref.getString(PREF_DEFAULT_TRACK_ID, "0");
            trackId = Long.parseLong(trackIdStr);
            TrackMetadataDbAdapter trackMetaDb = new TrackMetadataDbAdapter(context);
            trackMetaDb.open();

            if (trackId > 0) {
                Cursor trackCursor = trackMetaDb.querySummaryById(trackId);
                if (trackCursor.getCount() > 0) {
                    TrackMetadata track = TrackMetadata.fromCursor(trackCursor);
                    trackName = track.getName();
                }

                trackCursor.close();
            }
            trackMetaDb.close();
        }

        long driverId;
        // Guest mode forces driver id 1; otherwise the selected driver id is read, defaulting to 2
        // when none is stored.
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_GUEST_MODE_ENABLED, false)) {
            driverId = 1;
        } else {
            driverId = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_CURRENTLY_SELECTED_USER, 2);
        }

        int videoLayout = pref.getInt(PREF_DEFAULT_VIDEO_OVERLAY, 0);

        long runId = -1;
        try {
            Integer lat = 125000000;
            Integer lon = 433330000;

            String timestamp = RunDbAdapter.timestampFormat.format(date);
            String epoch = RunDbAdapter.timestampFormat.format(new Date(0));

            String phoneModel = Build.MODEL;
            String phoneId = "";

            // getPackageInfo runs before insertRun, so a NameNotFoundException here means no row
            // is written and the method returns -1.
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String osVersion = Build.VERSION.RELEASE;
            String vendor = "";

            runId = runDbAdapter.insertRun(trackId, timestamp, lat, lon, driverId, title, mapsUrl, gpsLog, altitude,
                    runImage, driveStyle, numLaps, distance, runMode, fastestLap, globalUrl,
                    epoch, timestamp, phoneModel, trackName, phoneId, vendor, appVersion, osVersion, diagnostVehlDataFile,
                    vehicleId, null, videoLayout);

            // The row is inserted with the placeholder title first because the real name and the
            // video path are written afterwards against the id that insertRun returns.
            title = buildRunName(driverId, context);

            runDbAdapter.updateTitle(runId, title);
            // This must follow updateTitle, since getRunFileName reads the name back from the
            // stored row rather than from the local title.
            runDbAdapter.updateVideoPath(runId, getRunFileName(runId, runDbAdapter));

            // The listener gets the new id before any recording intent goes out, so it can track
            // the run even if neither service starts.
            if (null != receiver) {
                receiver.getListener().onRunCreated(runId);
            }

            startAllRecording(context, runId, receiver);

            return runId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Both adapters are closed whether the run was created, failed with -1, or threw.
            runDbAdapter.close();
            trackMetaDbAdapter.close();
        }
    }

    /**
     * Starts from the current date and time in the default locale format and appends an underscore
     * and a suffix: for any id other than -1 the user's nickname is looked up and appended only
     * when non-empty, and for -1 the localized guest name is appended.
     */
    private static String buildRunName(long userId, Context context) {
        String time = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        if (userId != -1) {
            UserDataStore userDataStore = new UserDataStore(context);
            userDataStore.open();
            UserData currentUser = UserData.fromCursor(userDataStore.findUser(userId));

            if (!currentUser.getNickname().isEmpty()) {
                time += "_" + currentUser.getNickname();
            }
            userDataStore.close();
        } else {
            time += "_" + context.getString(R.string.driver_guest_name);
        }

        return time;
    }

    public static String getRunFileName(long id, RunDbAdapter adapter) {
        // Reads the string at column index 6 of the returned cursor and makes it path-friendly:
        // spaces become underscores, commas are dropped and colons become underscores, so "a, b:
        // c" becomes "a_b__c".
        Cursor cursor = adapter.queryRunByIdNoImage(id);
        String runName = cursor.getString(6);
        runName = runName.replace(" ", "_").replace(",", "").replace(":", "_");
        return runName;
    }

    /**
     * Chooses the projected screen from the stored run mode and swaps it into main_container. A
     * round-trip run while in drag mode, or an unrecognized mode, returns without any fragment
     * change; free-form and drag modes both receive the drag flag and the overlay preference.
     */
    public static void showProjectedFragment(CarActivity activity, boolean isInDragMode) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());
        int runMode = pref.getInt(PREF_DEFAULT_RUN_MODE, RUN_MODE_FREEFORM);
        int videoOverlay = pref.getInt(PREF_DEFAULT_VIDEO_OVERLAY, 0);

        Fragment fragment = null;
        FragmentTransaction ft = null;

        switch (runMode) {
            case RUN_MODE_ROUND_TRIP:
                if( isInDragMode ) {
                    return;
                }

                ft = activity.getSupportFragmentManager().beginTransaction();
                fragment = ProjectedSelectTrackFragment.newInstance();
                break;
            case RUN_MODE_FREEFORM:
                ft = activity.getSupportFragmentManager().beginTransaction();
                fragment = ProjectedRunModeFragment.newInstanceWithOptions(isInDragMode, videoOverlay);
                break;

            case RUN_MODE_DRAG:
                ft = activity.getSupportFragmentManager().beginTransaction();
                fragment = ProjectedDragModeFragment.newInstanceWithOptions(isInDragMode, videoOverlay);
                break;

            default:
                return;
        }

        ft.replace(R.id.main_container, fragment).commit();
    }


    /**
     * Asks the FPV recorder service for a preview without creating a run. Returns true when
     * startService finds the service, not when the preview itself succeeds.
     */
    public static boolean startPreview(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean withSound = prefs.getBoolean(PREF_RECORD_SOUND, true);
        String pref720 = "720p";
        // Objects.equals handles a null stored value; only an exact "1080p" selects 1080p, and any
        // other value, including a missing one, falls back to "720p".
        String maxRes =
                Objects.equals(prefs.getString(PREF_VIDEO_RESOLUTION, pref720), "1080p") ?
                        "1080p" : pref720;

        Intent intent = new Intent(context, FPVRecorderService.class);
        intent.setAction(RunLauncher.ACTION_PREVIEW);
        intent.putExtra(RunLauncher.KEY_WITH_SOUND, withSound);
        intent.putExtra(RunLauncher.KEY_MAX_VERTICAL_RESOLUTION, maxRes);

        return null != context.startService(intent);
    }


    /**
     * Abstract some of the parts of what to call / the bundle to pass in to start recording.
     */
    public static boolean startVendorRecording(Context context, long runId, RunResultReceiver resultReceiver) {
        Intent intent = new Intent(context, VendorExtensionManagerService.class);
        intent.setAction(ACTION_RECORD_VENDOR);

        intent.putExtra(KEY_RUN_ID, runId);

        // The receiver extra is attached only when one is given, so the vendor service must cope
        // with requests that carry no receiver.
        if (null != resultReceiver) {
            intent.putExtra(KEY_RESULT_RECEIVER, resultReceiver);
        }
        return null != context.startService(intent);
    }

    /**
     * Stop FPV recording.
     */
    public static boolean stopFpvRecording(Context context,
                                           FpvRecorderResultReceiver.FpvRecorderListener listener) {

        Intent intent = new Intent(context, FPVRecorderService.class);
        intent.setAction(ACTION_STOP_FPV);
        if (null != listener) {

            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one; result callbacks then arrive on that thread.
            FpvRecorderResultReceiver receiver = new FpvRecorderResultReceiver(new Handler(), listener);
            intent.putExtra(KEY_RESULT_RECEIVER, receiver);
        }
        return null != context.startService(intent);
    }

    /**
     * Stop all vendor recording.
     */
    public static boolean stopVendorRecording(Context context,
                                              RunResultReceiver.RunResultListener listener) {

        Intent intent = new Intent(context, VendorExtensionManagerService.class);
        intent.setAction(ACTION_STOP_VENDOR);
        if (null != listener) {

            // As with the FPV stop, the receiver's callbacks are delivered on the thread that
            // called this method.
            RunResultReceiver receiver = new RunResultReceiver(new Handler(), listener);
            intent.putExtra(KEY_RESULT_RECEIVER, receiver);
        }

        return null != context.startService(intent);
    }

    // can use one or both
    public static boolean stopAndFinalize(Context context,
                                          RunResultReceiver.RunResultListener vendorListener,
                                          FpvRecorderResultReceiver.FpvRecorderListener fpvListener,
                                          long runId) {
        // The run-duration update runs only for positive ids, on a background thread. It is not
        // awaited, so the stop requests below go out before it finishes.
        if ( runId > 0 ) {
            // A new single-thread executor is created for each call, and the task opens its own
            // adapter because it runs off the calling thread.
            Executors.newSingleThreadExecutor().submit(() -> {
                        // set the elapsed time of the run from its location data
                        RunDbAdapter runDbAdapter = new RunDbAdapter(context);

                        runDbAdapter.open();
                        runDbAdapter.updateRunDuration(runId);
                        runDbAdapter.close();
                    }
            );
        }
        // The vendor stop result is ignored; the returned value reflects only whether the FPV
        // recorder service was reached.
        stopVendorRecording( context, vendorListener );
        return stopFpvRecording( context, fpvListener);
    }

    /**
     * Stop all recording.
     */
    public static boolean stopAllRecording(Context context) {
        // With null listeners neither stop request carries a result receiver, so the caller gets
        // no completion callback.
        stopVendorRecording(context, null);
        return stopFpvRecording(context, null);
    }

    public static boolean startRecording(Context context,
                                         long runId) {
        int videoLayout;
        boolean withSound;
        String resolution;
        Intent intent;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike createDefaultRun, which stores 0 when the overlay preference is unset, this reads
        // 2 as the default. A stored layout of 0 means no FPV recording is requested, and the
        // method returns false without sending an intent.
        videoLayout = prefs.getInt(PREF_DEFAULT_VIDEO_OVERLAY, 2);
        if (videoLayout == 0) return false;

        String pref720 = "720p";
        withSound = prefs.getBoolean(PREF_RECORD_SOUND, true);
        // Same rule as in startPreview: only an exact "1080p" preference selects 1080p, otherwise
        // "720p".
        resolution =
                Objects.equals(prefs.getString(PREF_VIDEO_RESOLUTION, pref720), "1080p") ?
                        "1080p" : pref720;

        intent = new Intent(context, FPVRecorderService.class);
        intent.setAction(ACTION_RECORD_FPV);
        intent.putExtra(KEY_RUN_ID, runId);
        intent.putExtra(KEY_VIDEO_LAYOUT, videoLayout);
        intent.putExtra(KEY_WITH_SOUND, withSound);
        intent.putExtra(KEY_MAX_VERTICAL_RESOLUTION, resolution);

        return null != context.startService(intent);
    }


    /**
     * Starts the vendor recorders with the caller's receiver and the FPV recorder without one. The
     * results of both calls are ignored, so this returns true even when neither service is reached
     * or the FPV layout is 0.
     */
    public static boolean startAllRecording(Context context,
                                            long runId,
                                            RunResultReceiver resultReceiver) {

        startVendorRecording(context, runId, resultReceiver);
        startRecording(context, runId);

        return true;
    }


    /**
     * Stops both recorders without listeners and, for a positive run id, schedules the duration
     * update; the result is that of the FPV stop request only.
     */
    public static boolean finishRun(Context context, long runId) {
        boolean reVal = stopAndFinalize(context, null, null, runId);
        return reVal;
    }
}
