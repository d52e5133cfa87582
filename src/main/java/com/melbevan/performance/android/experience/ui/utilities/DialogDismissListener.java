/*
 * Reports the clicked item index to the owning SingleChoiceDialog, then dismisses the dialog, so
 * the choice is delivered before it closes.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final SingleChoiceDialog listener;

    DialogDismissListener(SingleChoiceDialog listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.notifySelection(which);
        dialog.dismiss();
    }
}
