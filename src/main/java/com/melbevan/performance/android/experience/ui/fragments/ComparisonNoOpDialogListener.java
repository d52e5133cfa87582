/*
 * Dialog button handler that does nothing on click and changes no state in the session list
 * fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class ComparisonNoOpDialogListener implements DialogInterface.OnClickListener {
    final SessionListFragment owner;

    ComparisonNoOpDialogListener(SessionListFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
