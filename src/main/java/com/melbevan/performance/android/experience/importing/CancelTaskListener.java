/*
 * Cancelling the dialog cancels the second held import task, passing true so its running
 * background step may be interrupted.
 */
package com.melbevan.performance.android.experience.importing;

import android.content.DialogInterface;

class CancelTaskListener implements DialogInterface.OnCancelListener {
    final UserImportTask firstTask;
    final UserImportTask secondTask;

    CancelTaskListener(UserImportTask first, UserImportTask second) {
        firstTask = first;
        secondTask = second;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        secondTask.cancel(true);
    }
}
