/*
 * Opens the card popup menu for one run in the run list, anchored at the top end of the holder's
 * overflow button. Clicks do nothing while the adapter is in selection mode. The popup is stored
 * on the holder, and its item clicks go to a RunListCardMenuItemListener that is given this
 * listener with its adapter, holder and run id.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

/**
 * Shows the card menu of a run unless the adapter is in selection mode.
 */
class OverflowClickListener implements View.OnClickListener {
    final RunListAdapter adapter;
    final RunListAdapter.RunViewHolder holder;
    /**
     * Captured when the row was bound, so it names the run the holder showed at that time.
     */
    final long runId;
    OverflowClickListener(RunListAdapter adapter, RunListAdapter.RunViewHolder holder, long runId) {
        this.adapter = adapter;
        this.holder = holder;
        this.runId = runId;
    }

    @Override
    public void onClick(View view) {
        if (!adapter.selectionMode) {
            // A fresh popup is built on each click and replaces whatever popup the holder kept
            // before.
            holder.overflowMenu = new PopupMenu(adapter.activity, holder.overflowButton, Gravity.TOP | Gravity.END);
            holder.overflowMenu.setOnMenuItemClickListener(new RunListCardMenuItemListener(this));
            holder.overflowMenu.inflate(R.menu.menu_card);
            holder.overflowMenu.show();
        }
    }
}
