/*
 * Builds a read-only summary screen for one recorded run and lets the user save or share it as a
 * PNG. The run id arrives through the fragment arguments, and onCreateView loads the run row.
 * onCreateView then picks one of three stat tables (track, drag or the default touring one) and
 * sets trackMode or dragMode. Each onResume calls refreshContent, which fills the header and the
 * stats from several database adapters and then compares this run's values with stored bests to
 * highlight records. The menu starts background tasks that draw the main layout into a bitmap and
 * write it to public Pictures storage or to a cache file handed to a share chooser.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.telemetry.Measurement;
import app.telemetry.Settings;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.RunStatsHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.storage.VehicleData;
import com.melbevan.performance.android.experience.storage.VehicleDataDao;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.importing.ImageLoaderTask;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;
import com.melbevan.performance.android.experience.ui.utilities.NetworkUtils;
import com.melbevan.performance.android.experience.ui.utilities.PhotoUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class TimeSlipFragment extends Fragment {
    /**
     * Used as the log tag by both background tasks.
     */
    public static final String TAG = "TimeSlipFragment";
    /**
     * Bundle key that newInstance writes and onCreate reads the run id from.
     */
    private static final String ARG_RUN_ID = "arg_run_id";
    /**
     * Subfolder of the external cache directory. ShareTimeSlipTask writes here and its
     * onPostExecute rebuilds the same path, so both steps must keep using this constant.
     */
    private static final String FORDTIMESLIPCACHE = "timeslipCache";
    /**
     * Fixed file name for the shared image, so each share overwrites the previous one.
     */
    private static final String FORDTIMESLIPFILENAME = "acmeracing_timeslip_share.png";

    /**
     * Stays 0 if the fragment was created without arguments.
     */
    private long runId;
    /**
     * Used both as the header title and as the base file name of a saved image.
     */
    private String runName;
    /**
     * Whichever of the touring, track or drag tables is visible. The shared stat views are looked
     * up inside it so identical ids resolve to the shown table.
     */
    private TableLayout currentLayout;
    TextView mRunNameTextView;
    TextView mBestField;
    TextView mNewRecordText;
    ImageView mTrophyIcon;
    ImageView mModeIcon;
    TextView mRunMode;
    TextView mRunDateTime;
    TextView mRunLocation;
    TextView mTrackLength;
    TextView mLapsNumber;
    TextView mRunAvgTime;
    LinearLayout mTrackInfo;
    ImageView mVehiclePic;
    TextView mDriverName;
    ImageView mTrackImage;
    ProgressBar mTrackLoadingSpinner;
    TextView mQuarterMileTime;
    TextView mQuarterMileTimeLabel;
    TextView mZeroToHundredZero;
    TextView mZeroToHundredZeroLabel;
    TextView mZeroToTwoHundred;
    TextView mZeroToTwoHundredLabel;
    TextView mZeroToHundred;
    TextView mZeroToHundredLabel;
    TextView mZeroToSixty;
    TextView mZeroToSixtyLabel;

    private TextView maxSpeedValue;
    private TextView maxSpeedLabel;
    private TextView maxRpmValue;
    private TextView runLengthValue;
    private TextView runTimeValue;
    private TextView bestLapLabel;
    private TextView bestLapValue;
    /**
     * trackMode and dragMode are set only in onCreateView and never both, since the track check is
     * tried first.
     */
    private boolean trackMode = false;
    private boolean dragMode = false;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    RelativeLayout mLayoutMain;
    GeneralAppbar mToolBar;

    /**
     * Loaded once per view creation in onCreateView and cleared in onDestroyView.
     */
    private RunHolder run;
    /**
     * Exists only between onStart and onStop. Every populate method reads it, so they must run
     * inside that window, as onResume's refreshContent does.
     */
    private DistanceUnits screenHelper;
    /**
     * The task fields are kept so the menu can refuse a second task while one is pending or
     * running, and so teardown can cancel it.
     */
    private ShareTimeSlipTask shareTask;
    private SaveTimeSlipImageTask saveTask;
    private ImageLoaderTask runsLoadTask;


    /**
     *  Capture a screenshot of the Time Slip to a Bitmap
     *
     */
    private Bitmap captureView(View v) {

        // Define a bitmap with the same size as the view
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);

        // Bind a canvas to it
        Canvas canvas = new Canvas(bitmap);

        // Get the view's background
        Drawable bgDrawable = v.getBackground();

        // The bitmap matches the view's current size, so the view must already be laid out;
        // Bitmap.createBitmap throws for a zero width or height. Without a background drawable the
        // canvas is filled white first, so the PNG does not come out with transparent gaps.
        if (bgDrawable != null){

            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else{

            // does not have background drawable, then draw white background on
            // the canvas
            canvas.drawColor(Color.WHITE);
        }

        // draw the view on the canvas
        v.draw(canvas);

        // return the bitmap
        return bitmap;
    }

    /**
     * Update the appbar best record text field by single record label or highlight count
     */
    private void setBestRecordText(int counter, String lastRecordHighlight) {
        // With 2 or more records the text is the count, for example 3 gives "3 " plus the
        // new_records string. With 1 or 0 the passed label is shown as is, which for 0 is the
        // empty string that highlightBestTimes starts with.
        if (counter > 1) {
            mBestField.setText(counter + " " + getString(R.string.new_records));
        } else {
            // With one record this is the only label that matched; with more, only the count is
            // shown.
            mBestField.setText(lastRecordHighlight);
        }
    }

    /**
     * This is needed to notify other applications of the existence
     * of the image (for example, the Photos/Gallery app)
     */
    private void scanMediaFile(Context context, String path) {
        // Only the scan request is sent. The completion listener ignores the result and any
        // exception is printed, so saving never fails because of the scan.
        try {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // nothing to be done here
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the record labels in the appbar (trophy, new record text and best field) and highlight
     * the given label and value. Track/drag mode
     *
     */
    private void highlightBestLabels(TextView labelView, TextView valueView) {
        // The three appbar record views are revealed together and only when all three are still
        // hidden, so repeated calls for several records leave them as they are.
        if (mTrophyIcon.getVisibility() == View.INVISIBLE
                && mNewRecordText.getVisibility() == View.INVISIBLE
                && mBestField.getVisibility() == View.INVISIBLE) {
            mTrophyIcon.setVisibility(View.VISIBLE);
            mNewRecordText.setVisibility(View.VISIBLE);
            mBestField.setVisibility(View.VISIBLE);
        }
        // The label and its value get the same highlight colour so a record stands out as a pair.
        labelView.setTextColor(ContextCompat.getColor(getContext(), R.color.dodger_blue_100));
        valueView.setTextColor(ContextCompat.getColor(getContext(), R.color.dodger_blue_100));
    }

    /**
     * Populate metrics in the view
     */
    private void populateRunStats(RunHolder run) {
        // Max speed is read from column 0 of the adapter's cursor and cast to int before
        // formatting in mph or km/h. Each adapter is opened and closed around its own query.
        boolean imperial = screenHelper.isImperial();
        DbAdapter<SpeedDataDbAdapter, Settings> speedDbAdapter = new SpeedDataDbAdapter(getActivity());
        speedDbAdapter.open();
        String maxSpeedDisplay;
        if (imperial) {
            maxSpeedDisplay = DisplayFormatter.formatSpeedMph((int)((SpeedDataDbAdapter) speedDbAdapter).queryMaxSpeedByRunId(runId).getLong(0));
        } else {
            maxSpeedDisplay = DisplayFormatter.formatSpeedKmh((int)((SpeedDataDbAdapter) speedDbAdapter).queryMaxSpeedByRunId(runId).getLong(0));
        }
        maxSpeedValue.setText(maxSpeedDisplay);
        ((SpeedDataDbAdapter) speedDbAdapter).close();

        // Max RPM goes through the same formatter the code uses for gear numbers, followed by the
        // rpm unit string.
        DbAdapter<RpmDataStore, Measurement> rpmStoreAdapter = new RpmDataStore(getActivity());
        rpmStoreAdapter.open();
        maxRpmValue.setText(DisplayFormatter.formatGearNumber(((RpmDataStore) rpmStoreAdapter).getMaxRpm(runId)) + " " + getString(R.string.rpm));
        ((RpmDataStore) rpmStoreAdapter).close();
        
        // for track we need amount of laps fastest lap and lap/track time
        if (trackMode) {
            mModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mode_track, null));
            mRunMode.setText(R.string.label_track_mode);
            populateTrackInfo();
        }

        // run length in the user's unit preference
        String runLengthDisplay;
        if (imperial) {
            runLengthDisplay = DisplayFormatter.formatDistanceMiles(run.getLengthMeters());
        } else {
            runLengthDisplay = DisplayFormatter.formatDistanceKm(run.getLengthMeters());
        }
        runLengthValue.setText(runLengthDisplay);

        // Drag mode fills the acceleration table and shows a fixed drag picture in place of a
        // track thumbnail. Other modes load the track image asynchronously and show the elapsed
        // run time, which the drag table does not use.
        if (dragMode) {
            setDragLabelUnits(screenHelper.isImperial());
            populateAccelTimes(screenHelper.isImperial());
            mModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mode_drag, null));
            mTrackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_mode_drag_w_outline, null));
            mRunMode.setText(R.string.label_drag_mode);
        } else {
            loadRunsList();
            runTimeValue.setText(DisplayFormatter.formatElapsedHms(run.getElapsedTimeMs()));
        }
        // Runs last because it recolours views that the steps above have already filled.
        highlightBestTimes();

    }

    /**
     * Populate header metrics in view
     */
    private void populateRunHeader(RunHolder run, String runName) {
        // Date, location and driver are set only when present, so missing values leave the
        // layout's default text.
        mRunNameTextView.setText(runName);

        if (run.getDateTime() != null) {
            // The pattern gives a 12-hour clock with an AM/PM marker after a month/day/year date.
            mRunDateTime.setText(DateFormat.format("MM/dd/yyyy - hh:mm aa", run.getDateTime()));
        }

        if (!StringUtils.isEmpty(run.getLocation())) {
            mRunLocation.setText(run.getLocation());
        }

        // A negative driver id skips the user lookup. When a user row exists but its name is
        // empty, the nickname is shown instead.
        if (run.getDriverId() >= 0) {
            final UserDataStore userDataStore = new UserDataStore(getActivity());
            userDataStore.open();

            Cursor cursorUser = userDataStore.findUser(run.getDriverId());
            if (cursorUser.getCount() > 0) {
                UserData userData = UserData.fromCursor(cursorUser);
                String driverName = userData.getName();
                if (StringUtils.isEmpty(driverName)) {
                    String driverNick = userData.getNickname();
                    mDriverName.setText(driverNick);
                } else {
                    mDriverName.setText(driverName);
                }
            }

            cursorUser.close();
            userDataStore.close();
        }
        // The vehicle photo is loaded square at the xxlarge image dimension. A vehicle with no
        // picture path gets the bundled default drawable, and when no vehicle row is found the
        // image view is left untouched.
        VehicleDataDao vehicleDataDao = new VehicleDataDao(getActivity());
        vehicleDataDao.open();
        Cursor queryVehicle = vehicleDataDao.findVehicle(run.getVehicleId());
        if (queryVehicle.getCount() > 0) {
            String vehiclePicPath = VehicleData.fromCursor(queryVehicle).getPictureLocation();
            if (!StringUtils.isEmpty(vehiclePicPath)) {
                int height = (int)getResources().getDimension(R.dimen.image_dimension_xxlarge);
                int width = (int)getResources().getDimension(R.dimen.image_dimension_xxlarge);
                PhotoUtils.loadImageInto(mVehiclePic, vehiclePicPath, width, height);
            } else {
                mVehiclePic.setImageResource(R.drawable.gt);
            }
        }
    }

    /**
     * Populate drag mode metrics in view
     */
    private void populateAccelTimes(boolean imperial) {
        // Without a stats row the method returns and the drag views keep their layout text.
        RunStatsStore runStatsStore = new RunStatsStore(getActivity());
        runStatsStore.open();
        Cursor allRunStats = runStatsStore.findByRunId(runId);

        if (allRunStats.getCount() <= 0) {
            return;
        }

        RunStatsHolder runStats = RunStatsHolder.fromCursor(allRunStats);

        // The same five views are reused for both unit systems; setDragLabelUnits relabels them
        // for metric. Only values above 0 are written, so a milestone the run never reached keeps
        // its default text.
        if (imperial) {
            // values in milliseconds
            if (runStats.getDrag0To60MphMs() > 0) mZeroToSixty.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To60MphMs()));
            if (runStats.getDrag0To100MphMs() > 0) mZeroToHundred.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To100MphMs()));
            if (runStats.getDrag0To200MphMs() > 0) mZeroToTwoHundred.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To200MphMs()));
            if (runStats.getDrag0To100To0MphMs() > 0) mZeroToHundredZero.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To100To0MphMs()));
            if (runStats.getDrag1To4MileMs() > 0) mQuarterMileTime.setText(DisplayFormatter.formatTimestamp(runStats.getDrag1To4MileMs()));
        } else {
            // kph
            if (runStats.getDrag0To100KphMs() > 0) mZeroToSixty.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To100KphMs()));
            if (runStats.getDrag0To200KphMs() > 0) mZeroToHundred.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To200KphMs()));
            if (runStats.getDrag0To300KphMs() > 0) mZeroToTwoHundred.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To300KphMs()));
            if (runStats.getDrag0To200To0KphMs() > 0) mZeroToHundredZero.setText(DisplayFormatter.formatTimestamp(runStats.getDrag0To200To0KphMs()));
            if (runStats.getDrag400MetersMs() > 0) mQuarterMileTime.setText(DisplayFormatter.formatTimestamp(runStats.getDrag400MetersMs()));
        }
    }

    /**
     * The run id is passed through the arguments Bundle rather than a constructor so the fragment
     * manager can rebuild the fragment with it.
     */
    public static TimeSlipFragment newInstance(long runId) {
        TimeSlipFragment fragment = new TimeSlipFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_RUN_ID, runId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set drag labels based on user unit preferences
     */
    private void setDragLabelUnits(boolean isImperial) {
        // Imperial keeps the labels from the layout. Metric relabels each slot with its metric
        // milestone, so for example the view named for 0-60 shows the 0-100 km/h time.
        if (!isImperial) {
            mZeroToSixtyLabel.setText(R.string.zero_hundred_kph_label_units);
            mZeroToHundredLabel.setText(R.string.zero_twohundred_kph_label_units);
            mZeroToHundredZeroLabel.setText(R.string.zero_twohundred_zero_kph_label_units);
            mZeroToTwoHundredLabel.setText(R.string.zero_threehundred_kph_label_units);
            mQuarterMileTimeLabel.setText(R.string.four_hundred_meters_label_units);
        }
    }

    /**
     * Check fastest times and highlight labels
     */
    private void highlightBestTimes() {
        // A stat counts as a record when this run's value equals the stored best for the same
        // mode. Each branch adds to recordsBroken, and later matches overwrite bestTimeLabelText,
        // so with a single match that match's label is shown.
        boolean imperial = screenHelper.isImperial();
        // Both sides of each speed comparison are divided by this same factor, so it only scales
        // the numbers and equal raw values still compare equal.
        float metricVelocity = (imperial ? 16.09F : 10.0F);
        int recordsBroken = 0;
        String bestTimeLabelText = "";

        // check all metrics that might have a best in the last run.
        DbAdapter<SpeedDataDbAdapter, Settings> speedDbAdapter = new SpeedDataDbAdapter(getActivity());
        speedDbAdapter.open();
        float maxSpeedOcr = 0;
        float maxSpeedPrev = 0;
        
        // Track mode compares max speed with the value stored for the run's track and compares the
        // run's fastest lap with the track's fastest lap duration.
        if (trackMode) {
            maxSpeedPrev = ((SpeedDataDbAdapter) speedDbAdapter).maxSpeedForRunId(run.getTrackId())/metricVelocity;
            maxSpeedOcr = ((SpeedDataDbAdapter) speedDbAdapter).queryMaxSpeedByRunId(runId).getLong(0)/metricVelocity;
            if (maxSpeedOcr == maxSpeedPrev) {
                recordsBroken++;
                bestTimeLabelText = getString(R.string.best_max_speed);
                highlightBestLabels(maxSpeedLabel, maxSpeedValue);
            }

            LapDataDbAdapter lapDbAdapter = new LapDataDbAdapter(getActivity());
            lapDbAdapter.open();
            Cursor lapQuery = lapDbAdapter.queryByRun(runId);
            // A run with no laps returns here, after any max-speed highlight but before
            // setBestRecordText, so the best-field text is not set.
            if (lapQuery.getCount() < 1) return;

            if (lapDbAdapter.fastestLapForRun(runId).getDurationMicros() == lapDbAdapter.fastestLapForTrack(run.getTrackId()).getDurationMicros()) {
                recordsBroken++;
                bestTimeLabelText = getString(R.string.best_lap_time);
                highlightBestLabels(bestLapLabel, bestLapValue);
            }
            lapDbAdapter.close();
            lapQuery.close();
            setBestRecordText(recordsBroken, bestTimeLabelText);

        // drag mode
        } else if(dragMode) {
            // Drag mode compares max speed with the group 2 value and looks up stored minimums
            // with the same 2.
            maxSpeedPrev = ((SpeedDataDbAdapter) speedDbAdapter).maxSpeedForGroup(2)/metricVelocity;
            maxSpeedOcr = ((SpeedDataDbAdapter) speedDbAdapter).queryMaxSpeedByRunId(runId).getLong(0)/metricVelocity;
            if (maxSpeedOcr == maxSpeedPrev) {
                recordsBroken++;
                bestTimeLabelText = getString(R.string.best_max_speed);
                highlightBestLabels(maxSpeedLabel, maxSpeedValue);
            }

            RunStatsStore runStatsStore = new RunStatsStore(getActivity());
            runStatsStore.open();
            Cursor cursor = runStatsStore.findByRunId(runId);

            if (cursor.getCount() <= 0) return;

            // The column names below must line up with the getter picked for each slot, imperial
            // or metric, or a time would be compared with another milestone's minimum.
            RunStatsHolder runStats = RunStatsHolder.fromCursor(cursor);
            int zeroToSixty, zeroToHundred, zeroToTwoHundred, zeroToHundredZero, quarterMile;
            if (imperial){
                 zeroToSixty = runStats.getDrag0To60MphMs();
                 zeroToHundred = runStats.getDrag0To100MphMs();
                 zeroToTwoHundred = runStats.getDrag0To200MphMs();
                 zeroToHundredZero = runStats.getDrag0To100To0MphMs();
                 quarterMile = runStats.getDrag1To4MileMs();

            } else {
                 zeroToSixty = runStats.getDrag0To100KphMs();
                 zeroToHundred = runStats.getDrag0To200KphMs();
                 zeroToTwoHundred = runStats.getDrag0To300KphMs();
                 zeroToHundredZero = runStats.getDrag0To200To0KphMs();
                 quarterMile = runStats.getDrag400MetersMs();
            }
            long zeroToSixtyCmp = runStatsStore.getMinStat(2L, imperial ? "drag_0_60_mph_ms" : "drag_0_100_kph_ms");
            long zeroToHundredCmp = runStatsStore.getMinStat(2L, imperial ? "drag_0_100_mph_ms" : "drag_0_200_kph_ms");
            long zeroToTwoHundredCmp = runStatsStore.getMinStat(2L, imperial ? "drag_0_200_mph_ms" : "drag_0_300_kph_ms");
            long zeroToHundredZeroCmp = runStatsStore.getMinStat(2L, imperial ? "drag_0_100_0_mph_ms" : "drag_0_200_0_kph_ms");
            long quarterMileCmp = runStatsStore.getMinStat(2L, imperial ? "drag_1_4_mile_ms" : "drag_400_meters_ms");
            // Each time must be positive as well as equal to the stored minimum, so an unreached
            // milestone stored as 0 cannot match a minimum of 0. For example, if only 0-60 and the
            // quarter mile match, recordsBroken is 2 and the field shows "2 " plus new_records.
            if (zeroToSixty > 0 && zeroToSixty == zeroToSixtyCmp) {
                recordsBroken ++;
                bestTimeLabelText = imperial ? getString(R.string.best_0_60) : getString(R.string.best_0_100);
                highlightBestLabels(mZeroToSixtyLabel, mZeroToSixty);
            }
            if (zeroToHundred > 0 && zeroToHundred == zeroToHundredCmp) {
                recordsBroken ++;
                bestTimeLabelText = imperial ? getString(R.string.best_0_100) : getString(R.string.best_0_200);
                highlightBestLabels(mZeroToHundredLabel, mZeroToHundred);
            }
            if (zeroToTwoHundred > 0 && zeroToTwoHundred == zeroToTwoHundredCmp) {
                recordsBroken ++;
                bestTimeLabelText = imperial ? getString(R.string.best_0_200) : getString(R.string.best_0_300);
                highlightBestLabels(mZeroToTwoHundredLabel, mZeroToTwoHundred);
            }
            if (zeroToHundredZero > 0 && zeroToHundredZero == zeroToHundredZeroCmp) {
                recordsBroken ++;
                bestTimeLabelText = imperial ? getString(R.string.best_0_100_0) : getString(R.string.best_0_200_0);
                highlightBestLabels(mZeroToHundredZeroLabel, mZeroToHundredZero);
            }
            if (quarterMile > 0 && quarterMile == quarterMileCmp) {
                recordsBroken ++;
                bestTimeLabelText = imperial ? getString(R.string.best_1_4_mile) : getString(R.string.best_400m);
                highlightBestLabels(mQuarterMileTimeLabel, mQuarterMileTime);
            }
            setBestRecordText(recordsBroken, bestTimeLabelText);
            runStatsStore.close();
            cursor.close();

        } else {
            // The touring branch checks only max speed against group 0 and reveals the record
            // views and colours directly instead of going through highlightBestLabels and
            // setBestRecordText.
            maxSpeedPrev = ((SpeedDataDbAdapter) speedDbAdapter).maxSpeedForGroup(0)/metricVelocity;
            maxSpeedOcr = ((SpeedDataDbAdapter) speedDbAdapter).queryMaxSpeedByRunId(runId).getLong(0)/metricVelocity;
            if (maxSpeedOcr == maxSpeedPrev) {
                mTrophyIcon.setVisibility(View.VISIBLE);
                mNewRecordText.setVisibility(View.VISIBLE);
                mBestField.setVisibility(View.VISIBLE);
                maxSpeedValue.setTextColor(ContextCompat.getColor(getContext(), R.color.dodger_blue_100));
                maxSpeedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.dodger_blue_100));
            }

        }
        ((SpeedDataDbAdapter) speedDbAdapter).close();
    }

    /**
     * Load and place a track thumbnail image, for track and tour mode
     */
    private void loadRunsList() {
        // The task fills the track image and drives the loading spinner, using the track path
        // supplied by MainActivity. It is started with a fixed key and the run id as a string.
        runsLoadTask = new ImageLoaderTask(getContext(), mTrackImage, mTrackLoadingSpinner, ((MainActivity) getActivity()).getTrackPath());
        runsLoadTask.execute("projected_view_runs_list", String.valueOf(runId));
    }

    /**
     * Header first, then stats. Called from onResume, so every resume re-reads the database and
     * repaints the whole view.
     */
    private void refreshContent() {
        populateRunHeader(run, runName);
        populateRunStats(run);
    }

    /**
     * Display track info (length, laps, fastest lap) in UI on track mode
     */
    private void populateTrackInfo() {
        // Track length is converted to float before formatting in miles or km, and the track info
        // row is made visible whether or not laps exist.
        TrackMetadataDbAdapter trackDbAdapter = new TrackMetadataDbAdapter(getActivity());
        trackDbAdapter.open();
        Cursor trackData = trackDbAdapter.querySummaryById(run.getTrackId());
        TrackMetadata track = TrackMetadata.fromCursor(trackData);
        boolean imperial = screenHelper.isImperial();

        LapDataDbAdapter lapDbAdapter = new LapDataDbAdapter(getActivity());
        lapDbAdapter.open();
        Cursor lapQuery = lapDbAdapter.queryByRun(runId);

        mTrackLength.setText(imperial ? DisplayFormatter.formatDistanceMiles((float) track.getLengthMeters()) : DisplayFormatter.formatDistanceKm((float) track.getLengthMeters()));
        mTrackInfo.setVisibility(View.VISIBLE);
        // Best lap, lap count and average lap time are written only when the run has at least one
        // lap row. Otherwise those views keep their layout text.
        if (lapQuery.getCount() > 0) {
            bestLapValue.setText(DisplayFormatter.formatElapsedTime(lapDbAdapter.fastestLapForRun(runId).getDurationMicros()));
            int numberLaps = lapDbAdapter.countByRunAndTrack(runId, run.getTrackId());
            String lapsTotal = (numberLaps > 1) ? numberLaps + " " + getString(R.string.laps_label).toLowerCase() : numberLaps + " " + getString(R.string.laps_label).toLowerCase();
            mLapsNumber.setText(lapsTotal);
            mRunAvgTime.setText(DisplayFormatter.formatElapsedTime(lapDbAdapter.averageDurationByRun(runId)));
        }
        trackDbAdapter.close();
        lapDbAdapter.close();
        lapQuery.close();
    }

    /**
     * setDrawerOpen(true) here is paired with setDrawerOpen(false) in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            runId = getArguments().getLong(ARG_RUN_ID);
        }
        ((MainActivity)getActivity()).setDrawerOpen(true);
    }

    /**
     * The menu is cleared first so only the time slip items are shown. Options menu callbacks are
     * enabled by setHasOptionsMenu in onResume.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        menuInflater.inflate(R.menu.time_slip_menu, menu);
    }

    /**
     * Loads the run synchronously, chooses the visible stat table and caches its stat views. The
     * header and stats are filled later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_timeslip, container, false);
        MainActivity activity = (MainActivity)getActivity();
        // The screen is locked to portrait unless the activity reports a navigation bar width of
        // exactly 1.
        if(MainActivity.getNavigationBarWidth(getActivity()) != 1) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        unbinder = ButterKnife.bind(this, v);

        // The run is read without its image, and the cursor and adapter are closed before the
        // views are set up.
        RunDbAdapter runDbAdapter = new RunDbAdapter(getActivity());
        runDbAdapter.open();

        Cursor cursorRun = runDbAdapter.queryRunByIdNoImage(runId);
        run = RunHolder.fromCursor(cursorRun);
        cursorRun.close();
        runDbAdapter.close();

        runName = run.getTitle();
        currentLayout = (TableLayout) v.findViewById(R.id.touring_layout);
        // A positive track id wins over the run mode, so a track run is never shown in the drag
        // layout. The touring table is the default.
        if (run.getTrackId() > 0) {
            // touring is the default
            View trackLayout = v.findViewById(R.id.track_layout);
            trackLayout.setVisibility(View.VISIBLE);
            View touringLayout = v.findViewById(R.id.touring_layout);
            touringLayout.setVisibility(View.GONE);
            currentLayout = (TableLayout) v.findViewById(R.id.track_layout);
            trackMode = true;
        } else if (run.getRunMode() == 2) {
            // Run mode 2 selects the drag table. The same 2 is passed as the group and stat key in
            // highlightBestTimes' drag branch.
            View dragLayout = v.findViewById(R.id.drag_layout);
            dragLayout.setVisibility(View.VISIBLE);
            View touringLayout = v.findViewById(R.id.touring_layout);
            touringLayout.setVisibility(View.GONE);
            currentLayout = (TableLayout) v.findViewById(R.id.drag_layout);
            dragMode = true;
        }
        // Looked up inside currentLayout because each table carries views with these same ids.
        maxSpeedValue = (TextView) currentLayout.findViewById(R.id.max_speed_value);
        maxSpeedLabel = (TextView) currentLayout.findViewById(R.id.max_speed);
        maxRpmValue = (TextView) currentLayout.findViewById(R.id.max_rpm_value);
        runLengthValue = (TextView) currentLayout.findViewById(R.id.run_length_value);
        runTimeValue = (TextView) currentLayout.findViewById(R.id.run_time_value);
        bestLapLabel = (TextView) currentLayout.findViewById(R.id.best_lap);
        bestLapValue = (TextView) currentLayout.findViewById(R.id.best_lap_value);

        mToolBar.setToolbarTitle(getString(R.string.title_timeslip));

        return v;
    }

    /**
     * Cancels a save or share task only while it is still pending or running. Finished tasks are
     * left alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity activity = (MainActivity)getActivity();
        activity.setDrawerOpen(false);
        if (saveTask != null){
            if (saveTask.getStatus() == AsyncTask.Status.PENDING
                    || saveTask.getStatus() == AsyncTask.Status.RUNNING) {
                saveTask.cancel(true);
            }
        }
        if (shareTask != null){
            if (shareTask.getStatus() == AsyncTask.Status.PENDING
                    || shareTask.getStatus() == AsyncTask.Status.RUNNING) {
                shareTask.cancel(true);
            }
        }
    }

    /**
     * Drops view and task references so nothing outlives the destroyed view. Cancelling here also
     * stops a task from reaching onPostExecute, which would touch mLayoutMain and getView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLayoutMain = null;
        run = null;
        unbinder.unbind();
        unbinder = null;
        runsLoadTask = null;
        if (saveTask != null) saveTask.cancel(true);
        if (shareTask != null) shareTask.cancel(true);
        saveTask = null;
        shareTask = null;
        maxSpeedValue = null;
        maxSpeedLabel = null;
        maxRpmValue = null;
        runLengthValue = null;
        runTimeValue = null;
        bestLapLabel = null;
        bestLapValue = null;
    }

    /**
     * Both export items return true even when nothing is started, so the click counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AsyncTask.Status status;
        switch (item.getItemId()) {
            case R.id.time_slip_download:
                // Only one save runs at a time; a click while the previous task is pending or
                // running is ignored.
                boolean isSaveThreadAvail = true;
                if(saveTask != null) {
                    status = saveTask.getStatus();
                    if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING)
                        isSaveThreadAvail = false;
                }
                if (isSaveThreadAvail) {
                    // The background is set before the capture so the saved image has it. A
                    // successful save resets it to transparent.
                    mLayoutMain.setBackgroundResource(R.drawable.menu_background_mobile);
                    saveTask = new SaveTimeSlipImageTask(mLayoutMain, getActivity());
                    saveTask.execute();
                }
                return true;
            case R.id.time_slip_share:
                //check network status
                MainActivity mainActivity = (MainActivity) getActivity();
                // Without a network connection the share stops here; the helper is given the
                // sharing_failed string.
                if (NetworkUtils.checkNetworkConnected(mainActivity, R.string.sharing_failed) == false)
                    return true;

                // The same single-task rule as saving applies to sharing.
                boolean isShareThreadAvail = true;
                if(shareTask != null) {
                    status = shareTask.getStatus();
                    if (status == AsyncTask.Status.PENDING || status == AsyncTask.Status.RUNNING)
                        isShareThreadAvail = false;
                }
                if (isShareThreadAvail) {
                    mLayoutMain.setBackgroundResource(R.drawable.menu_background_mobile);
                    shareTask = new ShareTimeSlipTask(mLayoutMain, getActivity());
                    shareTask.execute();
                }
                return true;
            // The up arrow pops the back stack instead of going through the activity.
            case android.R.id.home:
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The toolbar is reattached and its title cleared on every resume because the activity's
     * action bar may have been replaced while away.
     */
    @Override
    public void onResume() {
        super.onResume();
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).setSupportActionBar(mToolBar.getToolbar());

        // set toolbar
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("");
        ((MainActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_menu_back, null));

        // Runs after onStart, so screenHelper is available to all populate methods.
        refreshContent();
    }

    /**
     * Unit preferences are read fresh at each start, so a changed setting shows on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        screenHelper = new DistanceUnits(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        screenHelper = null;
    }

    /**
     * Writes a full-quality PNG of the given view into a folder under the public Pictures
     * directory, then asks the media scanner to index it. The result is true only when the file
     * was written.
     */
    public class SaveTimeSlipImageTask extends AsyncTask<Void, Void, Boolean> {
        private View view;
        private Activity activity;
        /**
         * onPostExecute() will be called in UI thread
         * Use activity.runOnUiThread(new Runnable()) if you need updating UI in doInBackground()
         */
        public SaveTimeSlipImageTask(View parentView, Activity context){
            // Holds the activity for the media scan that runs after writing.
            activity = context;
            view = parentView;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The folder is created on first use. If mkdirs fails the task returns false and no
            // file is written.
            File outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Acme Racing");

            // check if the parent directory exists or not
            if (!outDir.exists()) {
                // create parent directory
                if (!outDir.mkdirs()) {
                    Log.e(TAG,"Can't create directory to save the image");
                    return false;
                }
            }
            // The run name is used as the file name with no changes, so for example a run titled
            // Morning gives Morning.png.
            String filename = outDir.getPath() + File.separator + runName + ".png";
            File file = new File(filename);
            // An existing file is never overwritten; a numbered name is chosen instead.
            if (file.exists()) {
                file = uniqueFile(file);
            }
            // The view is drawn into a bitmap from this background thread.
            Bitmap bitmap = captureView(view);

            try {
                // get an image file output stream
                file.createNewFile();

                FileOutputStream fileOS = new FileOutputStream(file);

                // copy the Bitmap to the output stream. The 3rd argument is
                // the compress quality and ranges from 0 - 100, 0 being
                // low quality and small size, 100 being high quality and
                // huge file size. It must be a 0 - 100 int.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOS);

                // cleanup
                fileOS.flush();
                fileOS.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "There was an issue saving the image.");
                return false;
            }

            // The bitmap memory is released once the PNG has been written.
            bitmap.recycle();

            // make the saved image visible to gallery apps
            scanMediaFile(activity, file.getAbsolutePath());

            return true;
        }

        /**
         * Runs on the UI thread, so it can change the layout and show the Snackbar.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Only a successful save clears the capture background and confirms with a Snackbar.
            if (aBoolean == true) {
                mLayoutMain.setBackgroundResource(android.R.color.transparent);
                Snackbar.make(getView(), getString(R.string.timeslip_saved_to_device), Snackbar.LENGTH_LONG).show();
            }
        }
        /**
         * Make a unique file with auto-numbering of the parent file
         */
        private File uniqueFile(File file) {
            // Base name and extension are split so the counter goes before the extension.
            String name = FilenameUtils.getBaseName(file.getName());
            String ext = FilenameUtils.getExtension(file.getName());
            // Each try rebuilds the name from the original base, so Morning.png becomes
            // Morning_1.png, then Morning_2.png, and the first name not yet on disk is returned.
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParent(), name + "_" + i + "." + ext);
            }
            return file;
        }
    }

    /**
     * Writes the captured view to a fixed cache file and, back on the UI thread, offers it to
     * other apps through a content URI.
     */
    public class ShareTimeSlipTask extends AsyncTask<Void, Void, Boolean> {
        private Activity activity;
        private View view;

        public ShareTimeSlipTask(View parentView, Activity activity) {
            this.activity = activity;
            this.view = parentView;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The bitmap is captured before the folder check, and an IOException makes the task
            // return false.
            Bitmap bitmap = captureView(view);
            try {
                // The app's external cache area is used, so the file needs no public storage
                // access and is overwritten on the next share.
                File outDir = new File(activity.getExternalCacheDir(), FORDTIMESLIPCACHE);

                // check if the directory exists or not
                if (!outDir.exists()) {
                    // create parent directory
                    if (!outDir.mkdirs()) {
                        Log.e(TAG, "Can't create directory to save the image");
                        return false;
                    }
                }

                // define the stream
                FileOutputStream out = new FileOutputStream(outDir + "/" + FORDTIMESLIPFILENAME);

                // compress the bitmap in PNG format
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                // close the stream
                out.close();

                // Returns true only after the stream has been closed.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean == true) {
                // Rebuilds the same path that doInBackground wrote, using the same constants.
                File outDir = new File(activity.getExternalCacheDir(), FORDTIMESLIPCACHE);
                File imageFile = new File(outDir, FORDTIMESLIPFILENAME);
                // The authority is the package name plus ".fileprovider" and must match a provider
                // declared for the app. FileProvider throws if the file is not under one of that
                // provider's configured paths.
                Uri contentUri = FileProvider.getUriForFile(activity, getContext().getPackageName() + ".fileprovider", imageFile);
                if (contentUri != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Gives the receiving app read access to the content URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The MIME type comes from the content resolver for that URI, and the URI is
                    // also put in EXTRA_STREAM, which is where ACTION_SEND receivers read shared
                    // files.
                    shareIntent.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.label_choose_an_app)));
                }
            }
        }
    }
}
