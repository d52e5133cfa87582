/*
 * Opens the card popup menu for one run in the track details, anchored at the top end of the given
 * button. The popup is kept on the RunsViewHolder, and its item clicks go to a CardMenuListener
 * that reads this listener's run id and holder back. No selection-mode check is made here.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

/**
 * Shows the card menu of a run in the track details.
 */
class OverflowMenuClickListener implements View.OnClickListener {
    final TrackDetailAdapter.RunsViewHolder holder;
    final ImageButton overflowButton;
    final long runId;
    OverflowMenuClickListener(TrackDetailAdapter.RunsViewHolder holder, ImageButton overflowButton, long runId) {
        this.holder = holder;
        this.overflowButton = overflowButton;
        this.runId = runId;
    }

    @Override
    public void onClick(View v) {
        // Every click builds a new popup and overwrites the holder's previous one.
        holder.popup = new PopupMenu(holder.activity, overflowButton, Gravity.TOP | Gravity.END);
        holder.popup.setOnMenuItemClickListener(new CardMenuListener(this));
        holder.popup.inflate(R.menu.menu_card);
        holder.popup.show();
    }
}
