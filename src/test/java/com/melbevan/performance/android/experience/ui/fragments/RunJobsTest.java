/*
 * Tests the run list, run detail, track list and track creation screens using data written the way
 * the recording code writes it. recordRun creates a run through RunLauncher, fills the location
 * and speed tables with samples that go round an ellipse, then waits for finishRun's background
 * work. launch commits the first-run preferences and starts MainActivity on the dashboard. The app
 * works on AsyncTask's pool as well as the main looper, so idle alternates looper time with
 * waiting for the pool to drain, and await polls a condition; both give up after 10 s instead of
 * failing. ProfileEditTest reuses these static helpers, and the qualifiers fix the screen size
 * that the scrolling and map-touch coordinates depend on.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.telemetry.Settings;
import app.telemetry.VehicleDataDetail;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;
import com.melbevan.performance.android.experience.ui.utilities.EditTextWrapper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The run list, run detail, track list and detail, and track creation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunJobsTest {

    /** The platform geocoder, a network service: every place is in one town. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Dearborn");
            address.setAdminArea("Michigan");
            return Collections.singletonList(address);
        }
    }

    /**
     * A drive as the app records it: RunLauncher's run, location and speed samples going round a
     * loop laps times (step µs apart), then RunLauncher.finishRun.
     */
    public static long recordRun(Application app, int points, double laps, long step) {
        // The run row is created first, so its id can key the sample rows stored below.
        long runId = RunLauncher.createDefaultRun(app, null);
        VehicleDataDetail[] fixes = new VehicleDataDetail[points];
        Settings[] speeds = new Settings[points];
        for (int i = 0; i < points; i++) {
            // a is the angle, i/points of laps full turns; with 30 points and 1 lap, sample 15 is
            // at π, half way round.
            double a = i * 2 * Math.PI * laps / points;
            // The values follow an ellipse with radii 20000 (sin) and 30000 (cos) about a fixed
            // centre. Both arrays share timestamps 1 s + i·step µs: with 30 points and step
            // 2,000,000, the last sample is 58 s after the first.
            fixes[i] = VehicleDataDetail.newBuilder().setTimestamp(1_000_000L + i * step)
                    .setRawValue(423000000 + (int) (20000 * Math.sin(a)))
                    .setScale(-830000000 + (int) (30000 * Math.cos(a))).build();
            // Speed rises by one per sample from 500, so it is never constant.
            speeds[i] = Settings.newBuilder().setTimestamp(1_000_000L + i * step).setLevel(500 + i).build();
        }
        LocationDataStore location = new LocationDataStore(app).open();
        location.insertAll(runId, fixes, points);
        location.close();
        SpeedDataDbAdapter speed = new SpeedDataDbAdapter(app).open();
        speed.insertAll(runId, speeds, points);
        speed.close();
        RunLauncher.finishRun(app, runId);
        // finishRun stores the run's duration off the main thread.
        if (points > 1) {
            // Reached only with two or more samples; with one, the first and last timestamps are
            // equal, no positive value would come and the wait would use up its whole 10 s.
            RunDbAdapter runs = new RunDbAdapter(app).open();
            // Column 11 is read by position, so this depends on the run table's column order.
            await(() -> runs.queryRunById(runId).getLong(11) > 0);
        }
        return runId;
    }

    /** The phone app past its first-run gates, on the dashboard. */
    public static MainActivity launch() {
        // commit writes synchronously, so MainActivity sees all four gates passed when it is
        // created and opens on the dashboard.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_legal_accepted", true).putBoolean("pref_privacy_accepted", true)
                .putBoolean("pref_app_requirements", true).putBoolean("pref_user_info_workflow_launched", true)
                .commit();
        // setup drives create, start, resume and visible; idle then lets the dashboard's
        // background loads finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the background tasks finish (at most 10 s) and the main looper run what they post. */
    public static void idle() {
        // AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, whose task counts show whether
        // queued tasks have completed.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10_000;
        // Twenty rounds of 100 ms looper time, each followed by waiting for the pool to drain, so
        // work that a task posts back and pool work that the looper starts both get to run. The 10
        // s deadline covers all rounds; once it passes, each round still sleeps once, since
        // do-while runs its body first.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            do {
                sleep();
            } while (tasks.getCompletedTaskCount() < tasks.getTaskCount() && System.currentTimeMillis() < end);
        }
    }

    /** Waits, at most 10 s, for the result of work on another thread. */
    static void await(BooleanSupplier done) {
        // Returns quietly on timeout, so the caller's next assertion is what reports the failure.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            sleep();
        }
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the run_name of each card currently attached, in on-screen order and each followed by
     * ';'; runs scrolled out of view are not included.
     */
    static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(text(list.getChildAt(i), R.id.run_name)).append(';');
        }
        return titles.toString();
    }

    static void menuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item, as a tap on it would, then idles so
        // the chosen action finishes.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /**
     * Handles both the platform and the support AlertDialog, since the screens use both; the first
     * idle makes sure the dialog has been shown.
     */
    static void confirm() {
        idle();
        Object dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    /** Card menu of the newest run, "Create track": the creation screen with its lines and laps. */
    static TrackCreationFragment openTrackCreation(MainActivity activity) {
        // Child 0 is the newest run, because the list's default order is newest first.
        RunsMainFragment.runListFragment.runsRecyclerView.getChildAt(0).findViewById(R.id.overflow_button).performClick();
        menuItem(R.id.action_create_track);
        return (TrackCreationFragment) shown(activity);
    }

    static TrackMetadata newestTrack(Application app) {
        TrackMetadataDbAdapter tracks = new TrackMetadataDbAdapter(app).open();
        // Sorts all tracks by _id descending and takes the first id, so the most recent insert
        // wins.
        return TrackMetadata.fromCursor(tracks.queryById(tracks.queryTracksOrdered("_id", "DESC").getLong(0)));
    }

    @Test
    @Config(shadows = TownGeocoder.class)
    public void runListShowsRunsWithPlaceNamesAndThumbnails() {
        Application app = RuntimeEnvironment.getApplication();
        // Two identical runs; only driven gets its length stored, and the list shows parked, which
        // has none, with the parking icon.
        long parked = recordRun(app, 30, 1, 2_000_000L);
        long driven = recordRun(app, 30, 1, 2_000_000L);
        // The run detail stores a run's length when it is first opened.
        RunDbAdapter runs = new RunDbAdapter(app).open();
        runs.updateRunLength(driven);
        launch();

        RecyclerView list = RunsMainFragment.runListFragment.runsRecyclerView;
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        // The place name comes from TownGeocoder.
        assertEquals("Dearborn, Michigan", text(newest, R.id.run_location));
        // The length stored for driven, one lap of recordRun's ellipse.
        assertEquals("0.886 mi", text(newest, R.id.distance));
        assertNotEquals(R.drawable.ic_local_parking_48dp,
                shadowOf(((ImageView) newest.findViewById(R.id.track_path_view)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_local_parking_48dp,
                shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.track_path_view)).getDrawable()).getCreatedFromResId());
        Cursor row = runs.queryRunById(driven);
        assertEquals("Dearborn, Michigan", row.getString(row.getColumnIndex("location")));
        // The thumbnail is also saved in the row as a blob, not just shown.
        assertNotNull(row.getBlob(row.getColumnIndex("run_image")));
        // The parked run gets its place stored too, read here by column position 23.
        assertEquals("Dearborn, Michigan", runs.queryRunById(parked).getString(23));
    }

    @Test
    public void sortSelectAndDeleteRuns() {
        Application app = RuntimeEnvironment.getApplication();
        RunDbAdapter runs = new RunDbAdapter(app).open();
        // Titles mix upper and lower case: A to Z must put "alpha" before "Bravo", so the name
        // sort ignores case.
        runs.updateTitle(recordRun(app, 30, 1, 2_000_000L), "Bravo");
        long alpha = recordRun(app, 30, 1, 2_000_000L);
        runs.updateTitle(alpha, "alpha");
        runs.updateTitle(recordRun(app, 30, 1, 2_000_000L), "Charlie");
        MainActivity activity = launch();
        RunsMainFragment main = (RunsMainFragment) shown(activity);
        // The default order is newest first, the reverse of the order of recording.
        assertEquals("Charlie;alpha;Bravo;", titles(RunsMainFragment.runListFragment.runsRecyclerView));

        // The list actions show once the header is scrolled away; sort by name, A to Z.
        main.appBarLayout.setExpanded(false, false);
        idle();
        main.sortButton.performClick();
        // Picks by list position, so this depends on the order of the dialog's items.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        idle();
        RecyclerView list = RunsMainFragment.runListFragment.runsRecyclerView;
        assertEquals("alpha;Bravo;Charlie;", titles(list));

        // A long press starts selecting; taps pick runs; delete asks first.
        list.getChildAt(0).performLongClick();
        // The long press alone doesn't pick this card; the tap right after it does. Otherwise the
        // tap would unpick it, and alpha would survive the delete.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, main.deleteButton.getVisibility());
        main.deleteButton.performClick();
        confirm();
        assertEquals("Bravo;", titles(RunsMainFragment.runListFragment.runsRecyclerView));
        assertEquals(0, runs.queryRunById(alpha).getCount());
        // The deleted run's location rows are removed with it.
        assertEquals(0, new LocationDataStore(app).open().query(alpha).getCount());
        // Once deleting ends the selection, the delete button hides again.
        assertEquals(View.GONE, main.deleteButton.getVisibility());
    }

    @Test
    public void cardShowingAnotherRunAfterScrollingDoesNotSelectIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Twelve short runs are more than fit on the fixed screen, so the list can scroll and
        // reuse cards.
        for (int i = 0; i < 12; i++) {
            recordRun(app, 2, 1, 2_000_000L);
        }
        RunsMainFragment main = (RunsMainFragment) shown(launch());
        RecyclerView list = RunsMainFragment.runListFragment.runsRecyclerView;
        // Pick the first run, then scroll on until its card shows a later run.
        View card = list.getChildAt(0);
        card.performLongClick();
        card.performClick();
        for (int i = 0; i < 10; i++) {
            // 2000 px in all.
            list.scrollBy(0, 200);
        }
        // The same view now shows a later run, so it was reused for another position.
        assertTrue(list.getChildAdapterPosition(card) > 0);
        // Selecting stops and starts again: the run the card now shows is not picked, and delete
        // takes the first pick alone.
        card.performLongClick();
        card.performLongClick();
        // The reused card's checkbox must not carry the first run's pick over to the run it now
        // shows.
        assertFalse(((CheckBox) card.findViewById(R.id.check_box)).isChecked());
        main.deleteButton.performClick();
        confirm();
        // 11 of the 12 remain: only the first pick was deleted.
        assertEquals(11, new RunDbAdapter(app).open().queryRunsNoImage("_id", "ASC").getCount());
    }

    @Test
    public void runDetailShowsStatsAndEditsTitleAndDriver() {
        Application app = RuntimeEnvironment.getApplication();
        long runId = recordRun(app, 30, 1, 2_000_000L);
        MainActivity activity = launch();
        RunsMainFragment.runListFragment.runsRecyclerView.getChildAt(0).performClick();
        // The detail stores the run's length off the main thread on resume; its stats show the
        // row as it is when first laid out, so that waits for the length.
        while (!(shown(activity) instanceof RunDetailFragment)) {
            // Runs one main-looper task at a time, so the loop stops as soon as the detail is
            // shown, before later posts can lay out its stats.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        RunDbAdapter runs = new RunDbAdapter(app).open();
        // Column 10 is read by position, and waiting for it to be positive means the length is
        // stored before the stats are laid out.
        await(() -> runs.queryRunById(runId).getFloat(10) > 0);
        idle();
        RunDetailFragment detail = (RunDetailFragment) shown(activity);
        View page = detail.getView();
        assertEquals("0.886 mi", text(page, R.id.run_length));
        assertEquals("32.9 mph", text(page, R.id.max_speed));
        // 58 s, from the 29 steps of 2,000,000 µs between the first and last of the 30 samples.
        assertEquals("0:00:58", text(page, R.id.run_duration));

        // The edit menu opens a popup, and its edit_name item makes the title editable.
        shadowOf(activity).clickMenuItem(R.id.edit);
        menuItem(R.id.edit_name);
        detail.detailAdapter.getTitleWrapper().getEditText().setText("Sunday laps");
        // confirm_edit stores the title at once; column 6 is read by position.
        shadowOf(activity).clickMenuItem(R.id.confirm_edit);
        assertEquals("Sunday laps", runs.queryRunById(runId).getString(6));

        page.findViewById(R.id.run_driver_page_button).performClick();
        idle();
        View form = shown(activity).getView();
        // The first toggle tap enters edit mode and the second saves the driver.
        form.findViewById(R.id.toggle_button).performClick();
        ((EditTextWrapper) form.findViewById(R.id.run_details_edit_driver)).getEditText().setText("Sam");
        form.findViewById(R.id.toggle_button).performClick();
        UserDataStore users = new UserDataStore(app).open();
        // The driver is found through the run's row, so the saved name belongs to this run's
        // driver.
        assertEquals("Sam", UserData.fromCursor(users.findUser(runs.queryRunById(runId).getLong(5))).getName());
    }

    @Test
    public void discardedTitleEditKeepsStoredTitle() {
        Application app = RuntimeEnvironment.getApplication();
        long runId = recordRun(app, 30, 1, 2_000_000L);
        // The title the run was created with, read before the screen can change it.
        String title = new RunDbAdapter(app).open().queryRunById(runId).getString(6);
        MainActivity activity = launch();
        RunsMainFragment.runListFragment.runsRecyclerView.getChildAt(0).performClick();
        idle();
        RunDetailFragment detail = (RunDetailFragment) shown(activity);
        shadowOf(activity).clickMenuItem(R.id.edit);
        menuItem(R.id.edit_name);
        detail.detailAdapter.getTitleWrapper().getEditText().setText("Typo");
        // Up with an unsaved title brings a dialog whose positive button discards the edit.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        confirm();
        // Both the field and the stored row still have the original title.
        assertEquals(title, detail.detailAdapter.getTitleWrapper().getEditText().getText().toString());
        assertEquals(title, new RunDbAdapter(app).open().queryRunById(runId).getString(6));
    }

    @Test
    public void trackDetailListsItsRunsAndFastestThenDeletes() {
        Application app = RuntimeEnvironment.getApplication();
        // 100 samples over 3 laps of the ellipse.
        long first = recordRun(app, 100, 3, 2_000_000L);
        MainActivity activity = launch();
        // The creation screen's toggle saves a track from this first run.
        openTrackCreation(activity).getView().findViewById(R.id.toggle_button).performClick();
        idle();
        long trackId = newestTrack(app).getId();
        // Two drives in track mode on it; the run detail computes their laps.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_default_run_mode", 1)
                .putString("pref_default_track_id", String.valueOf(trackId)).commit();
        RunDbAdapter runs = new RunDbAdapter(app).open();
        // The runs recorded after track mode was set belong to the track, and computeLapSegments
        // gives them laps; first was recorded before that, so it isn't listed on the track.
        runs.computeLapSegments(recordRun(app, 100, 3, 2_000_000L));
        // Steps of 1,500,000 µs instead of 2,000,000 cover the same 3 laps in three quarters of
        // the time, so this run is the fastest.
        long fast = recordRun(app, 100, 3, 1_500_000L);
        runs.updateTitle(fast, "Fast one");
        runs.computeLapSegments(fast);

        ((RunsMainFragment) shown(activity)).tabLayout.getTabAt(1).select();
        // Tab 1 is the track list.
        idle();
        RecyclerView tracks = RunsMainFragment.trackListFragment.recyclerView;
        assertEquals(1, tracks.getChildCount());
        tracks.getChildAt(0).performClick();
        idle();
        View page = shown(activity).getView();
        // The map, the stats with the fastest run, then one row per run of the track.
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.track_info_list)).getChildCount());
        // The four rows are the map, the stats and the two runs made on the track.
        assertEquals("Fast one", text(page, R.id.track_runs_name_fastest));
        // 3 laps, matching the 3 laps that recordRun drove.
        assertEquals("3", text(page, R.id.track_runs_laps_fastest));

        shadowOf(activity).clickMenuItem(R.id.delete);
        // Deleting the track also deletes the runs made on it; first, made before the track, is
        // the only run left.
        confirm();
        assertTrue(shown(activity) instanceof RunsMainFragment);
        assertEquals(0, new TrackMetadataDbAdapter(app).open().queryById(trackId).getCount());
        Cursor left = runs.queryRunsNoImage("_id", "ASC");
        assertEquals(1, left.getCount());
        assertEquals(first, left.getLong(0));
    }

    @Test
    public void trackCreatedFromRunWithChosenStartLine() {
        Application app = RuntimeEnvironment.getApplication();
        long runId = recordRun(app, 100, 3, 2_000_000L);
        MainActivity activity = launch();
        TrackCreationFragment creation = openTrackCreation(activity);
        // One lap point for each of the 3 recorded laps.
        assertEquals(3, creation.lapPoints.size());
        LatLng firstCrossing = creation.startLine.start;

        // "Set start", then a tap on the map north of the run's first point.
        View decor = activity.getWindow().getDecorView();
        // 1080×1920 px is 360×640 dp at xxhdpi's factor of 3, so the map gets a real size and the
        // touch below lands inside it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        MapView map = creation.getView().findViewById(R.id.mv_google_map);
        creation.getView().findViewById(R.id.btn_set_start).performClick();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down then up at the map's centre x, 300 px above its centre y.
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, map.getWidth() / 2f, map.getHeight() / 2f - 300, 0));
        }
        idle();
        // The tap moves the start line off the crossing that was detected at first.
        assertNotEquals(firstCrossing, creation.startLine.start);
        LatLng chosen = creation.startLine.start;

        creation.getView().findViewById(R.id.toggle_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.track_creation_created), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof RunsMainFragment);
        TrackMetadata track = newestTrack(app);
        assertEquals(runId, track.getFromRunId());
        // The stored start point A matches the chosen point to within 1e-6 in each coordinate.
        assertEquals(chosen.latitude, track.getStartPointA().latitude, 1e-6);
        assertEquals(chosen.longitude, track.getStartPointA().longitude, 1e-6);
        // More than 3 outline points are stored for the track.
        assertTrue(new TrackCoordinatesDbAdapter(app).open().queryByTrackId(track.getId()).getCount() > 3);
        assertNotNull(track.getTrackImage());
    }

    @Test
    public void runTooShortMakesNoTrack() {
        Application app = RuntimeEnvironment.getApplication();
        // A run of one location sample has no line to cross.
        recordRun(app, 1, 1, 2_000_000L);
        MainActivity activity = launch();
        openTrackCreation(activity);
        assertEquals(activity.getString(R.string.track_creation_too_short),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(activity) instanceof RunsMainFragment);
        // No track row exists at all.
        assertEquals(0, new TrackMetadataDbAdapter(app).open().queryAll().getCount());
    }
}
