package com.melbevan.performance.android.experience.ui.dialogs;

import android.content.DialogInterface;

/**
 * Simple click listener for the discard button of the export dialog.
 */
class DiscardExportClickListener implements DialogInterface.OnClickListener {
    final ExportDialogFragment fragment;

    DiscardExportClickListener(ExportDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Removes the whole export directory, not just this file, before cancelling.
        ExportDialogFragment.deleteExportDirectory();
        dialog.cancel();
    }
}
