/*
 * Cancel callback for the run delete dialog. It is created by a DeleteRequestListener and paired
 * with RunListDeleteConfirmListener, which holds the same kind of owner and starts the deletion.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.DialogInterface;

/**
 * Negative button of the delete dialog; does nothing.
 */
class RunListDeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteRequestListener owner;
    RunListDeleteCancelListener(DeleteRequestListener owner) {
        this.owner = owner;
    }

    /**
     * Nothing is needed here: the dialog closes on its own and selection mode stays on.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
