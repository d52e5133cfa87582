package com.melbevan.performance.android.experience.ui.dialogs;

import android.content.DialogInterface;

/**
 * Simple click listener for the second button on the unsaved changes dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {
    final UnsavedChangesDialogFragment fragment;

    DismissClickListener(UnsavedChangesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes without notifying the target fragment, so the unsaved changes are kept.
        dialog.dismiss();
    }
}
