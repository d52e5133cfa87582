/*
 * Confirm callback for the run delete dialog. Through its DeleteRequestListener owner it reaches
 * the adapter, signals the refresh listener, launches a new delete task and closes the dialog.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.DialogInterface;

/**
 * Starts deleting the selected runs once the user confirms.
 */
class RunListDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteRequestListener owner;
    RunListDeleteConfirmListener(DeleteRequestListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // onEnd is signalled before the delete starts. The task's onPostExecute calls onStart once
        // the runs are gone.
        owner.adapter.refreshListener.onEnd();
        // The task is kept on the adapter so onDetachedFromRecyclerView can cancel it.
        owner.adapter.deleteTask = owner.adapter.new DeleteSelectedRunsTask();
        owner.adapter.deleteTask.execute();
        d.dismiss();
    }
}
