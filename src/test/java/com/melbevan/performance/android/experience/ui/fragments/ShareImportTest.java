/*
 * Robolectric tests that share a run or a track to ShareServer, then import it through the link
 * that the share popup shows. The @Before step starts the server, points ServerAddress at it
 * through a system property and signs in. @After closes any import activity, signs out and stops
 * the server. track() and runOnTrack() build the data through RunJobsTest. popupText() waits for
 * the upload, and importFrom() opens a link as a second MainActivity and presses Import. A test
 * captures rows before it deletes the local copy, then compares them with the imported rows under
 * new ids.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.importing.RunArchiveImportTest;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackCoordinatesDbAdapter;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.util.SensorHub;
import com.melbevan.performance.android.experience.webdata.ServerAddress;

import example.trackday.share.ShareServer;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Share a run or a track to the share server, then import it from its link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShareImportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShareServer server;
    private MainActivity activity;
    /**
     * Kept as a field so that stopServer can take the import activity through pause, stop and
     * destroy; it stays null in tests that never import.
     */
    private ActivityController<MainActivity> importer;

    /** The share server stand-in on a free port, the app pointed at it, a signed-in driver. */
    @Before
    public void startServerAndSignIn() throws IOException {
        server = ShareServer.start();
        // Set before any activity launches, so the app's uploads and downloads go to the server
        // this test started.
        System.setProperty(ServerAddress.PROPERTY, server.address());
        FirebaseAuth.getInstance().signInWithCredential(
                GoogleAuthProvider.getCredential("{\"sub\":\"local-driver\",\"email\":\"driver@localhost\"}", null));
    }

    @After
    public void stopServer() {
        // leaving the import screen ends the import session
        if (importer != null) {
            importer.pause().stop().destroy();
        }
        FirebaseAuth.getInstance().signOut();
        System.clearProperty(ServerAddress.PROPERTY);
        // Also runs after trackUploadFailureEndsTheRunShareWithItsMessage, which has already
        // stopped the server itself.
        server.stop();
    }

    /** The app on the dashboard with a track made from a drive, not the driver's first. */
    private TrackMetadata track() {
        // Two runs are recorded before the activity launches, so the track is made from a drive
        // other than the first one.
        RunJobsTest.recordRun(app, 30, 1, 2_000_000L);
        RunJobsTest.recordRun(app, 100, 3, 2_000_000L);
        activity = RunJobsTest.launch();
        // Clicking toggle_button on the track-creation fragment makes the track; newestTrack then
        // returns it after idle.
        RunJobsTest.openTrackCreation(activity).getView().findViewById(R.id.toggle_button).performClick();
        RunJobsTest.idle();
        return RunJobsTest.newestTrack(app);
    }

    /** A drive in track mode on a track made as above. */
    private long runOnTrack() {
        // track() is called while the editor is being built, so the activity launches and both
        // earlier runs exist before commit(). Because commit() writes synchronously, the third
        // recordRun sees run mode 1 and the new track id, and its id is returned.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_default_run_mode", 1)
                .putString("pref_default_track_id", String.valueOf(track().getId())).commit();
        return RunJobsTest.recordRun(app, 100, 3, 2_000_000L);
    }

    /** The share popup's text in the view, once the upload has ended. */
    private static String popupText(MainActivity activity, int id) {
        // Idling first lets the upload finish. The popup comes from the framework FragmentManager,
        // which is why the android.app DialogFragment is used here.
        RunJobsTest.idle();
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SharePopup");
        return ((TextView) popup.getDialog().findViewById(id)).getText().toString();
    }

    /** Opens the link as a tapped link: it resolves to the app, which starts on the import screen; then Import. */
    private MainActivity importFrom(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the app's intent filters resolve a browsable VIEW of this link to
        // MainActivity, meaning a tapped link would open the app.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume with the link as its intent,
        // and the import screen should then be shown.
        importer = Robolectric.buildActivity(MainActivity.class, view).setup();
        RunJobsTest.idle();
        RunJobsTest.shown(importer.get()).getView().findViewById(R.id.import_button).performClick();
        RunJobsTest.idle();
        return importer.get();
    }

    @Test
    public void runSharedFromItsDetailIsImportedFromItsLink() {
        long runId = runOnTrack();
        RunHolder shared = RunHolder.fromCursor(new RunDbAdapter(app).open().queryRunByIdNoImage(runId));
        TrackMetadata track = RunJobsTest.newestTrack(app);
        ExportJobsTest.choose(activity, runId, R.id.action_share, 0);
        String link = popupText(activity, R.id.link_text);
        // Passing the link as the message makes a failed prefix check print the link it got.
        assertTrue(link, link.startsWith("https://share.trackday.example/runs/"));

        // The shared run and its track are gone from this phone; the link brings them back.
        String locations = RunArchiveImportTest.rows(new LocationDataStore(app).open().query(runId));
        String speeds = RunArchiveImportTest.rows(new SpeedDataDbAdapter(app).open().query(runId));
        String coordinates = RunArchiveImportTest.rows(new TrackCoordinatesDbAdapter(app).open().queryByTrackId(track.getId()));
        // Length and lap count are computed from the local rows before they are removed, so the
        // re-derived values of the import can be compared against them.
        RunDbAdapter before = new RunDbAdapter(app).open();
        float length = before.updateRunLength(runId);
        int laps = before.computeLapSegments(runId).size();
        new SensorHub(app).writeAll(runId);
        new TrackMetadataDbAdapter(app).open().deleteTrack(track.getId());

        MainActivity phone = importFrom(link);
        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("success_dialog"));
        RunDbAdapter runs = new RunDbAdapter(app).open();
        // Rows are sorted by _id descending, so the first row gives the highest id, which is the
        // run the import just added.
        RunHolder imported = RunHolder.fromCursor(runs.queryRunByIdNoImage(runs.queryRunsNoImage("_id", "DESC").getLong(0)));
        // The imported run must get a new id rather than reuse the shared run's id.
        assertNotEquals(runId, imported.getRunId());
        assertEquals(shared.getTitle(), imported.getTitle());
        // the run's time, length and laps are worked out again from its imported data
        assertEquals(shared.getElapsedTimeMs(), imported.getElapsedTimeMs());
        // Allows 0.01 m of difference, since the length is a float computed again from the
        // imported locations.
        assertEquals(length, imported.getLengthMeters(), 0.01);
        assertEquals(laps, new LapDataDbAdapter(app).open().queryByRun(imported.getRunId()).getCount());
        assertEquals(locations, RunArchiveImportTest.rows(new LocationDataStore(app).open().query(imported.getRunId())));
        assertEquals(speeds, RunArchiveImportTest.rows(new SpeedDataDbAdapter(app).open().query(imported.getRunId())));
        // A positive track id shows that the import linked the run to a track; the next lines
        // check it is the newly imported one.
        assertTrue(imported.getTrackId() > 0);
        TrackMetadata importedTrack = RunJobsTest.newestTrack(app);
        assertEquals(importedTrack.getId(), imported.getTrackId());
        assertEquals(track.getName(), importedTrack.getName());
        assertEquals(coordinates, RunArchiveImportTest.rows(
                new TrackCoordinatesDbAdapter(app).open().queryByTrackId(importedTrack.getId())));
    }

    @Test
    public void runIsImportedFromItsRedirectLink() {
        // Recorded without track mode, so this share carries a run alone.
        long runId = RunJobsTest.recordRun(app, 100, 3, 2_000_000L);
        activity = RunJobsTest.launch();
        RunHolder shared = RunHolder.fromCursor(new RunDbAdapter(app).open().queryRunByIdNoImage(runId));
        ExportJobsTest.choose(activity, runId, R.id.action_share, 0);
        String link = popupText(activity, R.id.link_text);
        String locations = RunArchiveImportTest.rows(new LocationDataStore(app).open().query(runId));
        new SensorHub(app).writeAll(runId);

        // the stand-in answers the redirect link with a 302 to the share link
        MainActivity phone = importFrom(link.replace("share.trackday.example/runs", "redirect.trackday.example"));
        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("success_dialog"));
        RunDbAdapter runs = new RunDbAdapter(app).open();
        RunHolder imported = RunHolder.fromCursor(runs.queryRunByIdNoImage(runs.queryRunsNoImage("_id", "DESC").getLong(0)));
        assertEquals(shared.getTitle(), imported.getTitle());
        assertEquals(locations, RunArchiveImportTest.rows(new LocationDataStore(app).open().query(imported.getRunId())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trackUploadFailureEndsTheRunShareWithItsMessage() {
        long runId = runOnTrack();
        // nothing answers at the setting's address
        server.stop();
        ExportJobsTest.choose(activity, runId, R.id.action_share, 0);
        assertEquals(activity.getString(R.string.export_track_failed), popupText(activity, R.id.results_text));
        // with text measured as a device does
        TextView message = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("SharePopup")).getDialog()
                .findViewById(R.id.results_text);
        // Under native graphics and the class's 360x640 dp qualifiers, a layout no taller than the
        // view means the message is not clipped.
        assertTrue("the message shows in full", message.getLayout().getHeight() <= message.getHeight());
    }

    @Test
    public void runShareWithoutASignedInAccountEndsWithItsMessage() {
        long runId = RunJobsTest.recordRun(app, 100, 3, 2_000_000L);
        activity = RunJobsTest.launch();
        // the app started again after its sign-in workflow, with no account signed in
        FirebaseAuth.getInstance().signOut();
        ExportJobsTest.choose(activity, runId, R.id.action_share, 0);
        // With no account signed in, the popup is expected to end with the run-failure string.
        assertEquals(activity.getString(R.string.export_run_failed), popupText(activity, R.id.results_text));
    }

    @Test
    public void trackSharedFromItsScreenIsImportedFromItsLink() {
        TrackMetadata track = track();
        ((RunsMainFragment) RunJobsTest.shown(activity)).tabLayout.getTabAt(1).select();
        RunJobsTest.idle();
        // The first row of the track list is the track that track() just made, since it is the
        // only one.
        RunsMainFragment.trackListFragment.recyclerView.getChildAt(0).performClick();
        RunJobsTest.idle();
        // The share action comes from the track screen's options menu, which Robolectric clicks
        // directly.
        shadowOf(activity).clickMenuItem(R.id.share);
        String link = popupText(activity, R.id.link_text);
        assertTrue(link, link.startsWith("https://share.trackday.example/tracks/"));

        String coordinates = RunArchiveImportTest.rows(new TrackCoordinatesDbAdapter(app).open().queryByTrackId(track.getId()));
        new TrackMetadataDbAdapter(app).open().deleteTrack(track.getId());
        MainActivity phone = importFrom(link);
        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("success_dialog"));
        TrackMetadata imported = RunJobsTest.newestTrack(app);
        // The import must create a new track row rather than reuse the id of the deleted one.
        assertNotEquals(track.getId(), imported.getId());
        assertEquals(track.getName(), imported.getName());
        // The latitude may differ by up to 1e-6 degrees, allowing for rounding when the start
        // point is sent and stored.
        assertEquals(track.getStartPointA().latitude, imported.getStartPointA().latitude, 1e-6);
        assertEquals(coordinates, RunArchiveImportTest.rows(new TrackCoordinatesDbAdapter(app).open().queryByTrackId(imported.getId())));
    }

    @Test
    public void unknownLinkIsNotImported() {
        activity = RunJobsTest.launch();
        // The server has nothing under this id, so the import should show failure_dialog.
        MainActivity phone = importFrom("https://share.trackday.example/runs/404");
        assertNotNull(phone.getSupportFragmentManager().findFragmentByTag("failure_dialog"));
        // After a failed import no run at all may be stored; the test records none of its own.
        assertEquals(0, new RunDbAdapter(app).open().queryRunsNoImage("_id", "DESC").getCount());
    }
}
