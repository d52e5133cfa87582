/*
 * Runs the deletion when the confirm button is pressed: it ends the edit session, starts a fresh
 * DeleteTracksTask on the adapter and dismisses the dialog.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteRequestCallback callback;

    DeleteConfirmListener(DeleteRequestCallback incoming) {
        callback = incoming;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Delete
        callback.adapter.changeListener.onEnd();

        callback.adapter.deleteTask = callback.adapter.new DeleteTracksTask();
        callback.adapter.deleteTask.execute();
        dialog.dismiss();
    }
}
