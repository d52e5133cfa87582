package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class ComparisonDiscardConfirmListener implements DialogInterface.OnClickListener {
    final SessionListFragment owner;

    ComparisonDiscardConfirmListener(SessionListFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clears the adapter's edit flag, leaves edit mode, and resets the title field to the
        // track's stored name.
        owner.statsAdapter.clearEditing();
        owner.editing = false;
        owner.statsAdapter.setEditMode(false,
                      true);
        owner.statsAdapter.getTitleEditor()
            .getEditText()
            .setText(owner.track.getName());
        owner.hideKeyboard();
        // Rebuild the menu for the non-editing state.
        owner.activity.invalidateOptionsMenu();
    }
}
