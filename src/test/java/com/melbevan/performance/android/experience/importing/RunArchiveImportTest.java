/*
 * Records a run, has ShareRunExportFragment write its archive, imports that archive into a freshly
 * created run, and compares the imported location and speed rows with the recorded ones.
 */
package com.melbevan.performance.android.experience.importing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.storage.LocationDataStore;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.ui.fragments.RunJobsTest;
import com.melbevan.performance.android.experience.ui.fragments.ShareRunExportFragment;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The archive the run share writes, read back by the importer into a new run. */
@RunWith(RobolectricTestRunner.class)
public class RunArchiveImportTest {

    /** Every row of the cursor but its _id, one line a row. */
    public static String rows(Cursor c) {
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            // Starts at column 1 to skip _id. A comma follows each value except the last, which
            // ends the line, so a row (7, a, b) gives "a,b\n", and a cursor with only _id gives an
            // empty string.
            for (int i = 1; i < c.getColumnCount(); i++) {
                rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? ',' : '\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void sharedRunArchiveImportsIntoNewRun() {
        Application app = RuntimeEnvironment.getApplication();
        // Five location fixes are recorded, and that count is checked after the import.
        long runId = RunJobsTest.recordRun(app, 5, 1, 100_000L);
        MainActivity activity = RunJobsTest.launch();
        // Share run, no user signed in: the fragment is set up but its upload task never starts.
        // Its tables are read here, before the failure it then shows closes them.
        FragmentNavigator.navigateTo(20, true, activity, runId);
        // Runs the navigation's fragment transaction now, so findFragmentByTag finds the fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShareRunExportFragment share = (ShareRunExportFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ShareRunExportFragment.TAG);
        RunDbAdapter runs = new RunDbAdapter(app).open();
        // The dump is built from the run's row as read back from the database.
        File archive = share.createDumpFile(RunHolder.fromCursor(runs.queryRunByIdNoImage(runId)));

        // An empty default run is the target of the import, so the copied rows belong to a
        // different run id.
        long imported = RunLauncher.createDefaultRun(app, null);
        assertEquals(0, new UserImportTask(app, null, null, "")
                .importArchive(archive, RunHolder.fromCursor(runs.queryRunByIdNoImage(imported))));
        LocationDataStore locations = new LocationDataStore(app).open();
        SpeedDataDbAdapter speeds = new SpeedDataDbAdapter(app).open();
        assertEquals(5, locations.query(imported).getCount());
        // rows leaves out _id, so rows that differ only by their row ids still compare equal.
        assertEquals(rows(locations.query(runId)), rows(locations.query(imported)));
        assertEquals(rows(speeds.query(runId)), rows(speeds.query(imported)));
    }
}
