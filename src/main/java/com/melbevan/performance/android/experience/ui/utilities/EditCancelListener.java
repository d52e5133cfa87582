/*
 * Cancels editing on the appbar: it clears the toggle and unsaved-change flags, disables editing,
 * hides the keyboard, then moves focus to the fragment's root view if one exists.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class EditCancelListener implements DialogInterface.OnClickListener {

    final ToggleEditAppbar appbar;

    EditCancelListener(ToggleEditAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        appbar.editToggled = false;
        appbar.setEditEnabled(false);
        appbar.hasUnsavedChanges = false;
        appbar.hideKeyboard();
        if (appbar.parentFragment.getView() != null) {
            appbar.parentFragment.getView().requestFocus();
        }
    }
}
