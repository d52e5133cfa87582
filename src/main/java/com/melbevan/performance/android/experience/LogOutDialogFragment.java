/*
 * Builds the log-out confirmation dialog with a title and message from string resources. The
 * confirm button passes RESULT_OK to the target fragment through LogOutConfirmListener, and the
 * cancel button only dismisses the dialog. A target fragment and request code must be set before
 * the dialog is shown.
 */
package com.melbevan.performance.android.experience;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class LogOutDialogFragment extends DialogFragment {

    public static LogOutDialogFragment newInstance() {
        return new LogOutDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        String logOutTitle = getString(R.string.account_log_out_popup_title);
        String logOutMessage = getString(R.string.account_log_out_popup_text);
        AlertDialog.Builder dialog =
                new AlertDialog.Builder(getActivity());
        dialog.setTitle(logOutTitle);
        dialog.setMessage(logOutMessage);
        // The confirm button uses the title string as its label.
        dialog.setPositiveButton(R.string.account_log_out_popup_title, new LogOutConfirmListener(this))
                .setNegativeButton(R.string.account_log_out_popup_cancel, new DismissDialogListener(this));
        return dialog.create();
    }
}
