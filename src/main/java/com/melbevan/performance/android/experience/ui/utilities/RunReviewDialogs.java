/*
 * Builds text summaries of stored runs and shows them in dialogs. buildReviewText and
 * buildRunSummary read the same data in the same order: the run, then the driver name, then the
 * track name, each from its own store that is opened and closed in turn. The two differ only in
 * the formatter they use. showRunComparisonDialog places two numbered summaries in one dialog
 * layout, and showMessageDialog shows a plain message; both offer only a cancel button.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.storage.TrackMetadata;
import com.melbevan.performance.android.experience.storage.TrackMetadataDbAdapter;
import com.melbevan.performance.android.experience.storage.UserData;
import com.melbevan.performance.android.experience.storage.UserDataStore;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RunReviewDialogs {

    public static String buildReviewText(Activity activity, long id, int ordinal) {
        // Build the data from the run id
        RunDbAdapter runDb = new RunDbAdapter(activity);
        runDb.open();
        Cursor runs = runDb.queryRunByIdNoImage(id);
        // Title, driver id, date and track id are copied out before the cursor closes, because the
        // later lookups need them.
        RunHolder run = RunHolder.fromCursor(runs);
        String title = run.getTitle();
        long userId = run.getDriverId();
        Date runDate = run.getDateTime();
        long trackId = run.getTrackId();
        runs.close();
        runDb.close();

        // Get username for display
        UserDataStore userDb = new UserDataStore(activity);
        userDb.open();
        Cursor user = userDb.findUser(userId);
        String fullName = UserData.fromCursor(user).getName();
        user.close();
        userDb.close();

        // Get track name for display
        TrackMetadataDbAdapter trackDb = new TrackMetadataDbAdapter(activity);
        trackDb.open();

        String trackName = "";
        // A track id of 0 or below means no track, which leaves trackName empty.
        if (trackId > 0) {
            Cursor track = trackDb.querySummaryById(trackId);
            trackName = TrackMetadata.fromCursor(track).getName();
            track.close();
        }
        trackDb.close();

        // ordinal is passed through unchanged; the formatter displays it plus one.
        return formatNumberedSummary(title, fullName, runDate, trackName, ordinal);
    }

    public static String buildRunSummary(MainActivity activity, long id) {
        // Build the data from the run Id
        RunDbAdapter runDb = new RunDbAdapter(activity);
        runDb.open();
        Cursor runs = runDb.queryRunByIdNoImage(id);
        RunHolder run = RunHolder.fromCursor(runs);
        String title = run.getTitle();
        long userId = run.getDriverId();
        Date runDate = run.getDateTime();
        long trackId = run.getTrackId();
        runs.close();
        runDb.close();

        // Get username for display
        UserDataStore userDb = new UserDataStore(activity);
        userDb.open();
        Cursor user = userDb.findUser(userId);
        String fullName = UserData.fromCursor(user).getName();
        user.close();
        userDb.close();

        // Get track name for display
        TrackMetadataDbAdapter trackDb = new TrackMetadataDbAdapter(activity);
        trackDb.open();

        String trackName = "";
        if (trackId > 0) {
            Cursor track = trackDb.querySummaryById(trackId);
            trackName = TrackMetadata.fromCursor(track).getName();
            track.close();
        }
        trackDb.close();

        // Unlike buildReviewText this passes no ordinal, and an empty track name drops the last
        // line.
        return formatSummary(title, fullName, runDate, trackName);
    }

    public static String formatSummary(String title, String fullName, Date runDate, String trackName) {
        // Both patterns use the default locale and time zone; HH is the 24-hour clock, so 3:05:09
        // pm shows as 15:05:09.
        Format inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Format inputTime = new SimpleDateFormat("HH:mm:ss");
        String outputDate = inputFormat.format(runDate);
        String outputTime = inputTime.format(runDate);

        // The result has title, driver name, date and time on separate lines, with the track name
        // added as a fifth line only when it is non-empty.
        return title + "\n" + fullName + "\n" + outputDate + "\n" + outputTime + (trackName.length() == 0? "": ("\n" + trackName));
    }

    public static String formatNumberedSummary(String title, String fullName, Date runDate, String trackName, int ordinal) {
        Format inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Format inputTime = new SimpleDateFormat("HH:mm:ss");
        String outputDate = inputFormat.format(runDate);
        String outputTime = inputTime.format(runDate);

        // Always six lines: ordinal 0 shows as 1, and the track line is present even when empty.
        return title + "\n" + String.valueOf(ordinal + 1) + "\n" + fullName + "\n" + outputDate + "\n" + outputTime + "\n" + trackName;
    }

    public static void showRunComparisonDialog(Activity activity, Long runIda, int ordinal1, Long runIdb, int ordinal2) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.customDialog);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // With a null parent, the root's layout_ attributes are not applied when inflating.
        View v = inflater.inflate(R.layout.dialog_run_review_info, null);
        TextView textA1 = (TextView) v.findViewById(R.id.textA1_run_review_info);
        TextView textB1 = (TextView) v.findViewById(R.id.textB1_run_review_info);

        // Each text performs three store lookups on the calling thread before the dialog is shown.
        String textA2 = buildReviewText(activity, runIda, ordinal1);
        String textB2 = buildReviewText(activity, runIdb, ordinal2);

        // textA1 receives the first run's summary and textB1 the second's.
        textA1.setText(textA2);
        textB1.setText(textB2);

        builder.setView(v);

        builder.setNegativeButton(activity.getString(R.string.cancel_caps), new CancelClickListener());

        builder.create();
        builder.show();

    }

    public static void showMessageDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.customDialog);
        builder.setMessage(message);
        builder.setNegativeButton(activity.getString(R.string.cancel_caps), new CancelOnClickListener());
        builder.create();
        builder.show();
    }
}
