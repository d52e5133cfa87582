/*
 * Handles the discard button of UnsavedChangesDialogFragment by reporting RESULT_OK, with the
 * target request code and the host activity's intent, to the fragment set as the dialog's target.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple click listener for the first button on the unsaved changes dialog.
 */
class DiscardChangesClickListener implements DialogInterface.OnClickListener {
    final UnsavedChangesDialogFragment fragment;

    DiscardChangesClickListener(UnsavedChangesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
    }
}
