package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

/**
 * Resets the appbar state, hides the keyboard and gives focus back to the fragment's view.
 */
class AppbarCancelListener implements DialogInterface.OnClickListener {

    final EditAppbar appbar;

    AppbarCancelListener(EditAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both flags are cleared before the keyboard is hidden.
        appbar.editing = false;
        appbar.showDiscardDialog = false;
        appbar.hideKeyboard();
        // A fragment has no view before its view is created or after it is destroyed. In that case
        // focus is left alone.
        if (appbar.parentFragment.getView() != null) {
            appbar.parentFragment.getView().requestFocus();
        }
    }

}
