/*
 * Dialog button handler that does nothing on click and leaves the detail fragment's edit state as
 * it is.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class DetailNoOpDialogListener implements DialogInterface.OnClickListener {
    final RunDetailFragment fragment;

    DetailNoOpDialogListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
