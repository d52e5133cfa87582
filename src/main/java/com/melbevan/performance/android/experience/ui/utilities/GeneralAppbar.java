/*
 * Toolbar-hosting app bar plus static helpers that show bottom-anchored option dialogs for a run
 * and share its video. The instance side binds mToolbar through ButterKnife after inflation and
 * sets the title text and font. The static side shares one field, currentDialog. showExportDialog
 * and showRunOptionsDialog each dismiss whatever it holds and then store their own dialog, and
 * shareRunVideo dismisses it, so that method expects one of the two show methods to have run
 * first. Video share targets are resolved through the MediaStore and handed to the system chooser.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.melbevan.performance.android.experience.ui.dialogs.DeleteConfirmDialogFragment;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;

public class GeneralAppbar extends AppBarLayout  {

    Toolbar mToolbar;

    public GeneralAppbar(Context context) {
        super(context);
    }

    public GeneralAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This fills mToolbar through GeneralAppbar_ViewBinding; until it runs, getToolbar returns
        // null.
        ButterKnife.bind(this);
    }

    /**
     * Same as setToolbarTitle, but it also removes the toolbar's navigation icon.
     */
    public void applyToolbarTitle(String title) {
        TextView titleText = (TextView)findViewById(R.id.toolbar_title);
        titleText.setText(title);
        FontUtils.applyFont(getContext(), titleText, "fonts/UnitedSansReg-Medium_TAB.otf");
        mToolbar.setNavigationIcon(null);
    }

    public void setToolbarTitle(String title) {
        TextView titleText = (TextView)findViewById(R.id.toolbar_title);
        titleText.setText(title);
        FontUtils.applyFont(getContext(), titleText, "fonts/UnitedSansReg-Medium_TAB.otf");
    }

    /**
     * Holds the most recent dialog from showExportDialog or showRunOptionsDialog for the whole
     * process; it is only reassigned here, never reset to null.
     */
    public static AlertDialog currentDialog;

    public static void showFragmentDialog(MainActivity activity, Fragment fragment, boolean isRun){

        DeleteConfirmDialogFragment dialogFrag;

        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // When isRun is true the first argument is 1, otherwise 3; the second argument is always
        // 1.
        dialogFrag = DeleteConfirmDialogFragment.newInstance(isRun ? 1 : 3, 1);

        // Request code 1 links the dialog back to fragment as its target, and the dialog is shown
        // through the fragment's own manager under the tag dialog.
        dialogFrag.setTargetFragment(fragment,1);
        dialogFrag.show(fragment.getFragmentManager().beginTransaction(), "dialog");
    }


    public static void showExportDialog(long runId, MainActivity activity) {
        // Hide any current dialog we might have up, if we know about it
        if(currentDialog != null) {
            currentDialog.dismiss();
        }

        String csvText = activity.getString(R.string.export_file_csv);
        String vboText = activity.getString(R.string.export_file_vbo);

        // Item order matters: index 0 is the CSV label and index 1 the VBO label. The listener
        // also receives both labels and the run id.
        CharSequence[] export = new CharSequence[]{csvText, vboText};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setTitle("");
        ExportOptionsListener listener;
        listener = new ExportOptionsListener(activity, csvText, runId, vboText);
        builder.setItems(export, listener);
        AlertDialog exportDialog = builder.create();
        exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The attributes are edited in place before show, so the dialog opens at the bottom of the
        // screen at full width.
        WindowManager.LayoutParams wmlp = exportDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        exportDialog.show();

        // Remember the dialog so it can be dismissed later
        currentDialog = exportDialog;
    }

    // Show the share options for a run as a bottom dialog
    public static void showRunOptionsDialog(long runId, final MainActivity activity) {
        // Hide any current dialog we might have up, if we know about it
        if(currentDialog != null) {
            currentDialog.dismiss();
        }

        // Remove the track and video options below if the run has none
        CharSequence[] shareOptions = new CharSequence[]{
                activity.getString(R.string.title_run),
                activity.getString(R.string.title_track),
                activity.getString(R.string.title_video),
                activity.getString(R.string.title_timeslip)
        };


        // Build the data from the run id
        RunDbAdapter runDb = new RunDbAdapter(activity);
        runDb.open();
        Cursor runs = runDb.queryRunById(runId);
        // The RunHolder values are read in the checks below, before the cursor and the database
        // are closed.
        RunHolder run = RunHolder.fromCursor(runs);

        // Check if there is a video before we show the video option
        String videoPath = "";
        String trackTitle = "";
        long trackId = 0;
        if (!run.hasVideo()) {
            // removeElement drops the first item equal to the label and returns a new array, so
            // later indexes shift. For example, a run with no video and track id 0 is offered only
            // run and timeslip.
            shareOptions = ArrayUtils.removeElement(shareOptions, activity.getString(R.string.title_video));
        } else {
            // The full path is the photo directory, then the stored video path, then the video
            // extension; trackTitle receives the stored video path itself.
            videoPath = DisplayFormatter.getPhotoDirectory() + run.getVideoPath() + DisplayFormatter.getVideoExtension();
            trackTitle = run.getVideoPath();
        }
        // Only offer the track option if the run has a track id
        if (run.getTrackId() < 1) {
            shareOptions = ArrayUtils.removeElement(shareOptions, activity.getString(R.string.title_track));
        } else {
            trackId = run.getTrackId();
        }
        runs.close();
        runDb.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setTitle("");
        ShareOptionsListener shareListener;
        // Missing parts reach the listener as trackId 0 and empty strings.
        shareListener = new ShareOptionsListener(
                activity,
                runId,
                trackId,
                trackTitle,
                videoPath
        );
        builder.setItems(shareOptions, shareListener);
        AlertDialog shareDialog = builder.create();
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = shareDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        shareDialog.show();

        // Remember the dialog so it can be dismissed later
        currentDialog = shareDialog;
    }

    // Take a look at the info and open a share
    static void shareRunVideo(String runTitle, final String path, MainActivity activity) {
        // File.length is 0 for a missing file, so the size check also rejects that case, and a
        // zero-length file counts as not found.
        File file = new File(path);

        long size = file.length();
        // The options dialog is dismissed first, whatever the outcome, so currentDialog must
        // already be set.
        currentDialog.dismiss();
        if(file.exists() && size != 0) {
            ContentResolver cr = activity.getContentResolver();

            String[] projection = new String[] {MediaStore.Video.Media._ID,};
            // Looks the video up by its file path in the DATA column to obtain its media id.
            String selection = MediaStore.Video.Media.DATA + "=?";
            String[] selectionArgs = new String[] {
                    path
            };

            Cursor videos = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                    selectionArgs, null);

            // If we find it, share it
            if(videos.getCount() > 0) {
                videos.moveToFirst();
                // The content URI is the external video collection with the id from the first
                // matching row appended.
                Uri uri =  Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Integer.toString(videos.getInt(0)));
                shareVideo(runTitle, uri, activity);
                return;
            }
        }
        // Reached when the file is missing or empty, or has no MediaStore row.
        showVideoNotFound(activity);
    }

    private static void showVideoNotFound(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.video_file_not_found))
                .setCancelable(true)
                .show();

    }

    private static void shareVideo(String videoName, Uri video, MainActivity activity) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("video/mp4");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, videoName);
        emailIntent.putExtra(Intent.EXTRA_STREAM, video);
        // The chooser has no title; the run title becomes the subject and the MediaStore URI the
        // stream.
        activity.startActivity(Intent.createChooser(emailIntent, null));
    }
}
