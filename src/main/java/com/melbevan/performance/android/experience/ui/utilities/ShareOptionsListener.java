/*
 * Routes a pick in the share options dialog by comparing the row text with localized titles. The
 * timeslip choice navigates at once. Run, track and video first need NetworkUtils to report a
 * connection, and NetworkUtils shows a failure dialog when there is none.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles a click on an item of the share options dialog.
 */
class ShareOptionsListener implements DialogInterface.OnClickListener{

    final MainActivity activity;
    final long runId;
    final String videoName;
    final String videoPath;
    final long trackId;

    /**
     * The argument order is runId, trackId, videoName, videoPath, which differs from the field
     * order.
     */
    ShareOptionsListener(MainActivity activity, long runId,long trackId, String videoName, String videoPath) {
        this.activity = activity;
        this.runId = runId;
        this.trackId = trackId;
        this.videoName = videoName;
        this.videoPath = videoPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Navigate to the right share screen
        String shareWhat = (String) ((AlertDialog) dialog).getListView().getAdapter().getItem(which);
        // Timeslip is tested first and skips the network check entirely; it navigates to screen 19
        // with runId.
        if (StringUtils.equals(shareWhat, activity.getString(R.string.title_timeslip))) {
            FragmentNavigator.navigateTo(19, true, activity, runId);
        } else if (NetworkUtils.checkNetworkConnected(activity, R.string.sharing_failed)) {
            // Process to the right share screen
            if (StringUtils.equals(shareWhat, activity.getString(R.string.title_run))) {
                // Run passes runId to screen 20 and track passes trackId to screen 16. Text that
                // matches no title does nothing, even when the network is up.
                FragmentNavigator.navigateTo(20, true, activity, runId);
            } else if (StringUtils.equals(shareWhat, activity.getString(R.string.title_track))) {
                FragmentNavigator.navigateTo(16, true, activity, trackId);
            } else if (StringUtils.equals(shareWhat, activity.getString(R.string.title_video))) {
                GeneralAppbar.shareRunVideo(videoName, videoPath, activity);
            }
        }
    }
}
