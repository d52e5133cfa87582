/*
 * Positive-button handler for the log-out dialog that reports the confirmation back to the
 * fragment that opened it.
 */
package com.melbevan.performance.android.experience;

import android.app.Activity;
import android.content.DialogInterface;

class LogOutConfirmListener implements DialogInterface.OnClickListener {
    final LogOutDialogFragment dialogFragment;

    LogOutConfirmListener(LogOutDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calls the target fragment's onActivityResult directly with its request code, RESULT_OK
        // and the host activity's intent, so a target fragment must be set before the dialog is
        // shown.
        dialogFragment.getTargetFragment().onActivityResult(
                dialogFragment.getTargetRequestCode(),
                Activity.RESULT_OK,
                dialogFragment.getActivity().getIntent());
    }
}
