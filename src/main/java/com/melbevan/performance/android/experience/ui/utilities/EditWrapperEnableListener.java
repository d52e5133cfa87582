package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

/**
 * Flags the appbar with hasUnsavedChanges on click.
 */
class EditWrapperEnableListener implements DialogInterface.OnClickListener {

    final EditTextWrapper wrapper;

    EditWrapperEnableListener(EditTextWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Requires toggleAppbar to be set. Only the unsaved changes are flagged here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        wrapper.toggleAppbar.hasUnsavedChanges = true;
    }
}
