/*
 * Handles the delete button of DeleteConfirmDialogFragment by reporting RESULT_OK to the fragment
 * that opened the dialog, so that fragment carries out the deletion in its own onActivityResult.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Simple click listener for the first button of the delete confirmation dialog.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteConfirmDialogFragment fragment;

    DeleteClickListener(DeleteConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment targetFragment = fragment.getTargetFragment();
        int requestCode = fragment.getTargetRequestCode();
        int resultCode = Activity.RESULT_OK;
        // The target fragment must have been set with setTargetFragment before showing; the host
        // activity's intent goes along as the result data.
        targetFragment.onActivityResult(requestCode, resultCode, fragment.getActivity().getIntent());
    }
}
