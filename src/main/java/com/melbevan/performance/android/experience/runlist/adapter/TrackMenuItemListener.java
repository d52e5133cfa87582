/*
 * Turns a chosen overflow item into a delete or share call on the adapter's TrackActionListener
 * for the row's track id; other items are ignored.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;

class TrackMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final TrackMenuClickListener listener;


    TrackMenuItemListener(TrackMenuClickListener incoming) {
        listener = incoming;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_delete:
                listener.adapter.actionListener.delete(listener.trackId);
                break;
            case R.id.action_share:
                listener.adapter.actionListener.share(listener.trackId);
                break;
        }

        // Always reports the click as not consumed.
        return false;
    }

}
