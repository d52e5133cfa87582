/*
 * Handles the negative button of the app bar's discard dialog by setting hasUnsavedChanges to
 * true, so the pending edits stay flagged as unsaved.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class DiscardConfirmListener implements DialogInterface.OnClickListener {

    final ToggleEditAppbar appbar;

    DiscardConfirmListener(ToggleEditAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        appbar.hasUnsavedChanges = true;
    }
}
