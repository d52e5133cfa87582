/*
 * Negative-button handler for the log-out dialog: it only dismisses the dialog and sends no result
 * to any fragment.
 */
package com.melbevan.performance.android.experience;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LogOutDialogFragment dialogFragment;

    DismissDialogListener(LogOutDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
