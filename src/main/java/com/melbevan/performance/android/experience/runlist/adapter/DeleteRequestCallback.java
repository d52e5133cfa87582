/*
 * Answers delete requests for the track list. With a true state and at least one selected track it
 * shows a styled confirmation dialog whose buttons go to DeleteConfirmListener and
 * CancelClickListener; otherwise it toggles the adapter's selection mode.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.support.v7.app.AlertDialog;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.BooleanStateListener;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;

class DeleteRequestCallback implements BooleanStateListener {

    final TrackListAdapter adapter;

    DeleteRequestCallback(TrackListAdapter incoming) {
        adapter = incoming;
    }

    @Override
    public void onStateChanged(boolean state) {
        // A false state, or a true one with nothing selected, takes the else branch and flips
        // selection mode instead of asking to delete.
        if (adapter.selectedIds.size() > 0 && state) {
            // size is at least one here, so the singular message means exactly one track.
            String message = adapter.selectedIds.size() <= 1 ?
                    adapter.activity.getString(R.string.track_will_be_deleted) :
                    adapter.activity.getString(R.string.multiple_tracks_will_be_deleted);
            AlertDialog confirmDialog;
            confirmDialog = new AlertDialog.Builder(adapter.activity)
                    .setMessage(message)
                    .setPositiveButton(adapter.activity.getString(R.string.delete_caps),
                            new DeleteConfirmListener(this))
                    .setNegativeButton(adapter.activity.getString(R.string.cancel_caps),
                            new CancelClickListener(this))
                    .show();

            FontUtils.styleDialog(adapter.activity, confirmDialog, true);
        }
        else {
            adapter.toggleSelectionMode();
        }
    }
}
