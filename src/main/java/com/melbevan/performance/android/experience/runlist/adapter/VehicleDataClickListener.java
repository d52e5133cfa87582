/*
 * Handles a tap on a run detail thumbnail. When the holder's dataState equals
 * RunDetailAdapter.VIEW_TYPE_INFO, it requests landscape and navigates with the holder's run id
 * and mode. Otherwise it shows a short snackbar saying that no vehicle data is available.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.pm.ActivityInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * Opens the vehicle data page in landscape, or tells the user that there is no vehicle data.
 */
class VehicleDataClickListener implements View.OnClickListener {
    final RunDetailAdapter.ThumbnailViewHolder holder;

    VehicleDataClickListener(RunDetailAdapter.ThumbnailViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Compared through intValue(), so the match is by numeric value rather than by object
        // identity.
        if (holder.dataState == RunDetailAdapter.VIEW_TYPE_INFO.intValue()) {
            // Landscape is requested only when it isn't already the requested orientation, and
            // always before navigating.
            if(holder.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            FragmentNavigator.navigateTo(14, false, holder.activity, holder.runId, 0L, 0, true, holder.mode, 0);
        } else {
            Snackbar.make(holder.itemView, "No vehicle data available!", Snackbar.LENGTH_SHORT).show();
        }
    }
}
