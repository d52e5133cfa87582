/*
 * Handles clicks in a run card's popup menu. Each known action is routed to the adapter's action
 * listener, reached through the OverflowClickListener that created this listener.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

/**
 * Passes the chosen card menu action on to the adapter's action listener.
 */
class RunListCardMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The adapter and its actionListener are reached through owner when an item is clicked, not
     * when the menu is built.
     */
    final OverflowClickListener owner;
    RunListCardMenuItemListener(OverflowClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each card action goes to the adapter's action listener with the run id captured when the
        // menu was opened. Unknown item ids are ignored.
        switch (item.getItemId()) {
            case R.id.action_share:
                owner.adapter.actionListener.share(owner.runId);
                break;
            case R.id.action_create_track:
                owner.adapter.actionListener.createTrack(owner.runId);
                break;
            case R.id.action_export:
                owner.adapter.actionListener.export(owner.runId);
                break;
            case R.id.action_delete:
                owner.adapter.actionListener.delete(owner.runId);
                break;
            default:
                break;
        }
        // Returning false reports the click as not consumed, even for handled actions.
        return false;
    }
}
