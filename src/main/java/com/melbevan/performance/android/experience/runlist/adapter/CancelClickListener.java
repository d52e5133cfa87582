/*
 * Handles the cancel button of the delete-confirmation dialog built by DeleteRequestCallback; a
 * click runs no code of its own.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final DeleteRequestCallback callback;


    CancelClickListener(DeleteRequestCallback incoming) {
        callback = incoming;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel
    }

}
