package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

/**
 * Sets showDiscardDialog of the appbar to true on click.
 */
class AppbarConfirmListener implements DialogInterface.OnClickListener {

    final EditAppbar appbar;

    AppbarConfirmListener(EditAppbar appbar) {
        this.appbar = appbar;
    }

    /**
     * Only raises the flag. The dialog is neither shown nor dismissed here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        appbar.showDiscardDialog = true;
    }

}
