/*
 * Handles taps on the video thumbnail of a run's detail row. If the run has video, it requests
 * landscape orientation when not already landscape, then navigates with the holder's run id, data
 * state and mode; otherwise it shows a short snackbar.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.pm.ActivityInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class VideoClickListener implements View.OnClickListener {
    final RunDetailAdapter.ThumbnailViewHolder holder;
    final RunHolder run;
    VideoClickListener(RunDetailAdapter.ThumbnailViewHolder holder,RunHolder run){
        this.holder=holder;
        this.run=run;
    }
    @Override
    public void onClick(View v) {
        // The check uses the RunHolder that ThumbnailViewHolder.bind loaded. The dataState passed
        // on is 1 when location and speed data exist and 0 otherwise.
        if(run.hasVideo()) {
            if (holder.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            FragmentNavigator.navigateTo(13, false, holder.activity,
                    holder.runId, 0L, 0,
                    true, holder.dataState, holder.mode, 0);

        }else {
            Snackbar.make(holder.itemView, "No vehicle video available!", Snackbar.LENGTH_SHORT).show();
        }
    }
}
