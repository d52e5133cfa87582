package com.melbevan.performance.android.experience.ui.dialogs;

import android.content.DialogInterface;

/**
 * Simple click listener for the second button of the delete confirmation dialog.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment fragment;

    CancelClickListener(DeleteConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This cancels rather than dismisses, so cancel listeners fire. No result reaches the
        // target fragment.
        dialog.cancel();
    }
}
