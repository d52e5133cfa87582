package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

/**
 * Resets the appbar state, hides the keyboard and gives focus back to the fragment's view.
 */
class EditWrapperCancelListener implements DialogInterface.OnClickListener {

    final EditTextWrapper wrapper;

    EditWrapperCancelListener(EditTextWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // editToggled is cleared before edit mode is disabled and hasUnsavedChanges after it, so
        // both end up false.
        wrapper.toggleAppbar.editToggled = false;
        wrapper.toggleAppbar.setEditEnabled(false);
        wrapper.toggleAppbar.hasUnsavedChanges = false;
        wrapper.hideKeyboard();
        if (wrapper.parentFragment.getView() != null) {
            wrapper.parentFragment.getView().requestFocus();
        }
    }

}
