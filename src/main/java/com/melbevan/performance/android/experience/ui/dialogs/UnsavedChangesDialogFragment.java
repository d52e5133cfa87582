/*
 * Asks whether unsaved changes should be discarded. Only the discard button reports back, sending
 * RESULT_OK to the target fragment through DiscardChangesClickListener; cancel closes the dialog
 * with no callback, so the target hears nothing.
 */
package com.melbevan.performance.android.experience.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.melbevan.performance.android.experience.R;

/**
 * Provides a confirmation dialog to allow users to discard unsaved changes.
 */
public class UnsavedChangesDialogFragment extends DialogFragment {
    private Activity activity;

    public static UnsavedChangesDialogFragment newInstance() {
        UnsavedChangesDialogFragment frag = new UnsavedChangesDialogFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreate runs before onCreateDialog, which uses it for strings and
        // the builder.
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        String title = activity.getString(R.string.unsaved_changes);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(R.string.discard_changes);
        builder.setPositiveButton(R.string.discard, new DiscardChangesClickListener(this))
               .setNegativeButton(R.string.cancel, new DismissClickListener(this));

        return builder.create();
    }
}
