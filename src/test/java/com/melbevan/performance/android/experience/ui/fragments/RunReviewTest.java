/*
 * Checks the landscape review screens that a run detail opens (map replay, graphs and video) and
 * the set-up that picks a second run or lap to compare against. recordTrackRun writes a track with
 * a circular outline, makes it the default in track mode, records 600 samples of every data kind
 * through recordRunOnTrack and stores two laps. openRunDetail passes the first-run gates and
 * navigates to the run. openReview taps a review button, checks that landscape is requested and
 * rebuilds the activity with landscape qualifiers, as a device would after turning. Loaders work
 * off the main thread, so settle alternates real sleeps with looper time, while idle only advances
 * the looper.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import app.telemetry.ExtendedRecord;
import app.telemetry.Measurement;
import app.telemetry.Record2;
import app.telemetry.SignedReading;
import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RpmDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.util.DisplayFormatter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunReviewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * 600 samples 100 ms apart make 60 s of data, which is two laps of 300 samples.
     */
    private static final int SAMPLES = 600;

    /**
     * A track run of two 30 s laps round a loop, recorded as the services do: the run from
     * RunLauncher, samples every 100 ms (times in microseconds), the laps as the race state keeps them.
     */
    private long recordTrackRun() {
        TrackMetadataDbAdapter tracks = new TrackMetadataDbAdapter(context).open();
        String now = TrackMetadataDbAdapter.dateFormat.format(new Date());
        // The track row comes first, so its id can key the outline, the default-track preference
        // and the laps.
        long trackId = tracks.insertTrack(now, 423000000, -832000000, null, "Test Loop", "", null, 700, 0L, 0,
                null, null, null, null, null, 0f, 0f, "", now, now, null);
        tracks.close();
        TrackCoordinatesDbAdapter outline = new TrackCoordinatesDbAdapter(context);
        outline.open();
        // 300 outline points make exactly one circle, since lat and lon go through 2π as i runs
        // from 0 to 300.
        for (int i = 0; i < 300; i++) {
            outline.insertCoordinate(trackId, i, lat(i), lon(i), 0);
        }
        outline.close();
        // Written before the run is created; commit makes it take effect at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_default_run_mode", 1)
                .putString("pref_default_track_id", String.valueOf(trackId)).commit();
        // slow 1 and rpm from 3000: rows 0 to 299 have rpm 3000 to 3299, and rows 300 to 599 have
        // 3300 to 3599.
        long runId = recordRunOnTrack(trackId, 1, 3000);
        LapDataDbAdapter laps = new LapDataDbAdapter(context).open();
        // Times are in µs. Lap 1 starts at 1 s and lasts 30 s; lap 2 starts at 31 s (row 300) and
        // lasts 29.5 s, so lap 2 is the best lap, shown as 00:29.500.
        laps.upsertLap(runId, trackId, 1, 1_000_000L, 30_000_000L);
        laps.upsertLap(runId, trackId, 2, 31_000_000L, 29_500_000L);
        laps.close();
        return runId;
    }

    /** A run on the default track, a lap every 300 samples times slow, the rpm counting up from rpm. */
    private long recordRunOnTrack(long trackId, int slow, int rpm) {
        long runId = RunLauncher.createDefaultRun(context, null);

        VehicleDataDetail[] fixes = new VehicleDataDetail[SAMPLES];
        Settings[] speeds = new Settings[SAMPLES];
        Measurement[] rpms = new Measurement[SAMPLES];
        ExtendedRecord[] throttles = new ExtendedRecord[SAMPLES];
        Record2[] brakes = new Record2[SAMPLES];
        SignedReading[] steering = new SignedReading[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            // Sample i is at 1 s + i × 100 ms, so sample 599 is at 60.9 s.
            long time = 1_000_000L + i * 100_000L;
            // i / slow is integer division: with slow 2 each position repeats for two samples, so
            // 600 samples cover one circle instead of two.
            fixes[i] = VehicleDataDetail.newBuilder().setTimestamp(time).setRawValue(lat(i / slow)).setScale(lon(i / slow))
                    .setCode(i % 300 * 1200000).setFlags(800).setStatus(0).setIndex(0).build();
            // Speed, steering and the code field repeat every 300 samples, once per lap; throttle
            // and brake repeat every 100.
            speeds[i] = Settings.newBuilder().setTimestamp(time).setLevel(800 + i % 300).build();
            // rpm + i rises over the whole run, so a shown rpm gives the row it came from: rpm
            // 3000 is row 0 and 3300 is row 300.
            rpms[i] = Measurement.newBuilder().setTimestamp(time).setCount(rpm + i).build();
            throttles[i] = ExtendedRecord.newBuilder().setTimestamp(time).setCount(i % 100).build();
            brakes[i] = Record2.newBuilder().setTimestamp(time).setValue(100 - i % 100).build();
            // Steering runs from -150 to 149 in each lap.
            steering[i] = SignedReading.newBuilder().setTimestamp(time).setValue(i % 300 - 150).build();
        }
        new LocationDataStore(context).open().insertAll(runId, fixes, SAMPLES);
        new SpeedDataDbAdapter(context).open().insertAll(runId, speeds, SAMPLES);
        new RpmDataStore(context).open().insertAll(runId, rpms, SAMPLES);
        new AccelPedalDbAdapter(context).open().insertAll(runId, throttles, SAMPLES);
        new BrakePedalDataDbAdapter(context).open().insertAll(runId, brakes, SAMPLES);
        new SteeringWheelDataDbAdapter(context).open().insertAll(runId, steering, SAMPLES);
        return runId;
    }

    private static int lat(int i) {
        // A circle of radius 10000 about a fixed centre that turns once every 300 steps; for
        // example, i = 75 gives sin(π/2), the centre plus 10000.
        return 423000000 + (int) (10000 * Math.sin(Math.PI * i / 150));
    }

    private static int lon(int i) {
        return -832000000 + (int) (10000 * Math.cos(Math.PI * i / 150));
    }

    /** Past the first-run gates (as they save their answers) to the run's detail page. */
    private ActivityController<MainActivity> openRunDetail(long runId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_legal_accepted", true)
                .putBoolean("pref_privacy_accepted", true).putBoolean("pref_app_requirements", true)
                .putBoolean("pref_user_info_workflow_launched", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The idle lets the navigation commit before any button is looked up.
        FragmentNavigator.navigateTo(15, true, controller.get(), runId, 0);
        idle();
        return controller;
    }

    /** Taps a review button of the run detail: the screen asks for landscape, so the activity is made again. */
    private static MainActivity openReview(ActivityController<MainActivity> controller, int button) {
        tap(controller.get(), button);
        // Fails unless the tap asked for landscape; the request alone doesn't change the
        // configuration, so the next two lines do that.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        // "+land" followed by recreate rebuilds the activity in landscape, as turning the device
        // would.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        idle();
        // The controller's new activity; the earlier reference belongs to the destroyed one.
        return controller.get();
    }

    private static void idle() {
        // Only looper time; work on other threads needs settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets the screen's background loaders finish and hand their results to the main thread. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms real sleep and 100 ms of looper time: about 1 s of waiting in
        // all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void tap(MainActivity activity, int id) {
        View view = shown(activity).getView().findViewById(id);
        // performClick returns false when no click listener is set, so a button that does nothing
        // fails here.
        assertTrue(view.performClick());
        idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(MainActivity activity) {
        // An array, so the lambda can store the map; the callback runs on the looper, during the
        // idle below.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mv_osm_run_route)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    /** Picks lap 2 of the same run as the second car in the comparison set-up and confirms. */
    private static void compareWithLapTwo(MainActivity activity) {
        tap(activity, R.id.run_review_compare);
        RunComparisonConfigurationFragment config = (RunComparisonConfigurationFragment) shown(activity);
        // Exactly one run on the track to compare against, and two laps to choose from.
        assertEquals(1, config.mSpinnerRunB.getCount());
        assertEquals(2, config.mSpinnerLapB.getCount());
        // Position 1 is lap 2.
        config.mSpinnerLapB.setSelection(1);
        idle();
        tap(activity, R.id.btn_compare);
    }

    @Test
    public void mapReplayMovesTheCarThenComparesTwoLaps() throws Exception {
        long runId = recordTrackRun();
        MainActivity activity = openReview(openRunDetail(runId), R.id.iv_map_placeholder);
        settle();
        RunReviewMapFragment review = (RunReviewMapFragment) shown(activity);
        // The first polyline, the route, has points.
        assertFalse(map(activity).getPolylines().get(0).getPoints().isEmpty());
        double before = review.currentMarker.getPosition().longitude;
        // The replay plays by itself: after more looper time, the marker has moved.
        idle();
        assertTrue(review.currentMarker.isVisible());
        assertNotEquals(before, review.currentMarker.getPosition().longitude, 1e-9);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() > 0);
        // Replay starts in lap 1, while the best lap shown is lap 2's 29.5 s.
        assertEquals("1", text(activity, R.id.lap_value));
        assertEquals("00:29.500", text(activity, R.id.tv_best_lap));

        compareWithLapTwo(activity);
        settle();
        review = (RunReviewMapFragment) shown(activity);
        // The timer and distance box is hidden while comparing.
        assertFalse(activity.findViewById(R.id.timer_distance_box).isShown());
        assertEquals("2", text(activity, R.id.car_two_lap));
        // Each lap's own rows: the recorded rpm runs 3000-3299 in lap 1 and 3300-3599 in lap 2.
        assertTrue(Integer.parseInt(text(activity, R.id.car_two_rpm)) >= 3300);
        before = review.ghostMarker.getPosition().longitude;
        // Play starts the comparison replay, after which the second car's marker has moved and car
        // one's rpm has passed its row-0 value.
        tap(activity, R.id.play_pause_button);
        settle();
        assertTrue(review.ghostMarker.isVisible());
        assertNotEquals(before, review.ghostMarker.getPosition().longitude, 1e-9);
        assertTrue(Integer.parseInt(text(activity, R.id.car_one_rpm)) > 3000);
    }

    private static String readout(MainActivity activity, int box, int id) {
        return ((TextView) activity.findViewById(box).findViewById(id)).getText().toString();
    }

    @Test
    public void graphsOfOtherTypeThenTwoLapsCompared() throws Exception {
        long runId = recordTrackRun();
        MainActivity activity = openReview(openRunDetail(runId), R.id.iv_graph_placeholder);
        settle();
        ViewGroup plot = activity.findViewById(R.id.layout_plot);
        // The plot's first child is the chart.
        assertTrue(plot.getChildAt(0) instanceof GraphicalView);
        // 3000 is row 0's rpm, where the graph starts.
        assertEquals("3000 RPM", readout(activity, R.id.run_A_data, R.id.txt_run_data_2));

        // Cancel, then choosing type 1 and updating, switches the graph to the data set with the
        // steering label.
        tap(activity, R.id.review_performance_data_cancel);
        ((Spinner) activity.findViewById(R.id.review_performance_data_types)).setSelection(1);
        tap(activity, R.id.review_performance_data_update);
        settle();
        assertEquals(activity.getString(R.string.label_graph_SWA), text(activity, R.id.graph_data_name_3));
        // -15.00 ° is the shown form of row 0's steering value, -150.
        assertEquals("-15.00 °", readout(activity, R.id.run_A_data, R.id.txt_run_data_3));

        compareWithLapTwo(activity);
        settle();
        assertTrue(plot.getChildAt(0) instanceof GraphicalView);
        // Run B is the same run's lap 2.
        assertEquals("lap 2", readout(activity, R.id.run_B_data, R.id.txt_run_lap));
        // Lap 2 starts at row 300, whose throttle count is 300 % 100 = 0.
        assertEquals("0 %", readout(activity, R.id.run_B_data, R.id.txt_run_data_1));
        // Row 300's steering is 300 % 300 - 150 = -150, the same value lap 1 starts with.
        assertEquals("-15.00 °", readout(activity, R.id.run_B_data, R.id.txt_run_data_3));
    }

    @Test
    public void throttleGraphDraggedBackAtTheStartKeepsTheCursorInView() throws Exception {
        MainActivity activity = openReview(openRunDetail(recordTrackRun()), R.id.iv_graph_placeholder);
        settle();
        tap(activity, R.id.review_performance_data_cancel);
        ((Spinner) activity.findViewById(R.id.review_performance_data_types)).setSelection(1);
        tap(activity, R.id.review_performance_data_update);
        settle();

        // The window opens centred on the start; dragging it right would put the cursor before it.
        View chart = ((ViewGroup) activity.findViewById(R.id.layout_plot)).getChildAt(0);
        // A 300 px drag to the right.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 100, 0));
        idle();
        XYMultipleSeriesRenderer window = ((RunReviewGraphFragment) shown(activity)).throttleDataSet;
        // After the drag the window still spans x = 0, so the start stays in view.
        assertTrue(window.getXAxisMin() < 0);
        assertTrue(window.getXAxisMax() > 0);
    }

    @Test
    public void comparisonSetUpListsEachRunOnceAfterThePhoneWakes() throws Exception {
        ActivityController<MainActivity> controller = openRunDetail(recordTrackRun());
        MainActivity activity = openReview(controller, R.id.iv_graph_placeholder);
        settle();
        tap(activity, R.id.run_review_compare);
        // Stops and restarts the activity while the set-up is shown; the spinner must not gain a
        // second copy of the run.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(1, ((RunComparisonConfigurationFragment) shown(activity)).mSpinnerRunB.getCount());
    }

    @Test
    public void graphComparisonReadsRunBAtItsOwnDistance() throws Exception {
        long runId = recordTrackRun();
        // Run B goes round at half the pace: at the same distance it is twice as far into its rows.
        long trackId = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_default_track_id", ""));
        // slow 2 and rpm from 6000: run B's row n has rpm 6000 + n and lies at outline position n
        // / 2.
        long slowRunId = recordRunOnTrack(trackId, 2, 6000);
        LapDataDbAdapter laps = new LapDataDbAdapter(context).open();
        // A single lap of 60 s starting at 1 s, so run B's lap is the whole run.
        laps.upsertLap(slowRunId, trackId, 1, 1_000_000L, 60_000_000L);
        laps.close();
        MainActivity activity = openReview(openRunDetail(runId), R.id.iv_graph_placeholder);
        settle();
        tap(activity, R.id.run_review_compare);
        RunComparisonConfigurationFragment config = (RunComparisonConfigurationFragment) shown(activity);
        // runBIds holds the run ids in the spinner's order.
        config.mSpinnerRunB.setSelection(config.runBIds.indexOf(slowRunId));
        idle();
        tap(activity, R.id.btn_compare);
        settle();

        View chart = ((ViewGroup) activity.findViewById(R.id.layout_plot)).getChildAt(0);
        // A 300 px drag to the left.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 100, 0));
        idle();
        // Subtracting each run's starting rpm gives the row shown: rpm 3000 + row for A and 6000 +
        // row for B.
        int rowA = Integer.parseInt(readout(activity, R.id.run_A_data, R.id.txt_run_data_2).split(" ")[0]) - 3000;
        int rowB = Integer.parseInt(readout(activity, R.id.run_B_data, R.id.txt_run_data_2).split(" ")[0]) - 6000;
        assertTrue(rowA > 0);
        // Within one row, which allows for the rounding of integer division.
        assertEquals(2 * rowA, rowB, 1);
    }

    @Test
    public void videoOfTheRunPlays() throws Exception {
        long runId = recordTrackRun();
        RunDbAdapter runs = new RunDbAdapter(context).open();
        // The run's video path plus the video extension names the file the screen looks for.
        String name = RunHolder.fromCursor(runs.queryRunByIdNoImage(runId)).getVideoPath() + DisplayFormatter.getVideoExtension();
        runs.close();
        // One directory in the app; RunHolder keeps the first test's sandbox directory in a static.
        File file = null;
        // The file is written in both directories, and the loop leaves file as the photo-directory
        // copy, which is the path the VideoView must be given.
        for (String dir : new String[]{RunHolder.videoDirectory, DisplayFormatter.getPhotoDirectory()}) {
            file = new File(dir + name);
            file.getParentFile().mkdirs();
            // 64 zero bytes: only the file's presence matters.
            Files.write(file.toPath(), new byte[64]);
        }
        MainActivity activity = openReview(openRunDetail(runId), R.id.iv_video_thumbnail);
        settle();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_run_review));
        assertEquals(file.getPath(), video.getVideoPath());
        // The shadow VideoView doesn't prepare by itself, so a duration is set and the prepared
        // listener is called by hand.
        video.setDuration(60000);
        video.getOnPreparedListener().onPrepared(null);
        tap(activity, R.id.play_pause_button);
        // The play button started the video.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("1", text(activity, R.id.lap_value));
    }

    @Test
    public void runWithoutVideoStaysOnItsDetail() {
        MainActivity activity = openRunDetail(recordTrackRun()).get();
        // No video file was written for this run.
        tap(activity, R.id.iv_video_thumbnail);
        assertTrue(shown(activity) instanceof RunDetailFragment);
        // No landscape request was made, because the review screen didn't open.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
