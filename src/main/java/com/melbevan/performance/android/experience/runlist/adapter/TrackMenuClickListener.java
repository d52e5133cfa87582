/*
 * Opens a track row's overflow popup anchored to the row's overflow button, and routes picked
 * items to TrackMenuItemListener along with this row's track id.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

class TrackMenuClickListener implements View.OnClickListener {

    final TrackListAdapter adapter;
    final TrackListAdapter.TrackViewHolder holder;
    final long trackId;


    TrackMenuClickListener(TrackListAdapter incomingAdapter, TrackListAdapter.TrackViewHolder incomingHolder, long
            id) {
        adapter = incomingAdapter;
        holder = incomingHolder;
        trackId = id;
    }

    @Override
    public void onClick(View v) {

        // The menu is suppressed in selection mode; a new PopupMenu is built on each click and
        // kept on the holder.
        if (!adapter.selectionMode) {
            holder.overflowMenu = new
                    PopupMenu(adapter.activity, holder.overflowButton, Gravity.TOP | Gravity.END);

            holder.overflowMenu.setOnMenuItemClickListener(new TrackMenuItemListener(this));

            holder.overflowMenu.inflate(R.menu.menu_card_track);

            holder.overflowMenu.show();
        }
    }

}
