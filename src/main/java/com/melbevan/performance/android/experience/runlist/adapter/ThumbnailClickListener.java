package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.pm.ActivityInfo;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * On click listener for the placeholder map view.
 * If vehicle data is available, switches to landscape and navigates
 * for the selected run; otherwise displays an error message.
 */
class ThumbnailClickListener implements View.OnClickListener {

        final RunDetailAdapter.ThumbnailViewHolder holder;

        ThumbnailClickListener(RunDetailAdapter.ThumbnailViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Vehicle data exists only when the holder's data flag equals VIEW_TYPE_INFO.
            if (holder.dataState == RunDetailAdapter.VIEW_TYPE_INFO) {
                // Requests landscape only when it is not already requested, then navigates for
                // this run and mode.
                if (holder.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                FragmentNavigator.navigateTo(12, false, holder.activity,
                        holder.runId, 0L, 0,
                        false, holder.mode, 0);
            } else {
                // With no location or speed data there is nothing to open, so only a short message
                // is shown.
                Snackbar.make(holder.itemView, "No vehicle data available!", Snackbar.LENGTH_SHORT).show();
            }
        }


    }
