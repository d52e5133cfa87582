package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class ComparisonDiscardConfirmListener implements DialogInterface.OnClickListener {
    final SessionListFragment owner;

    ComparisonDiscardConfirmListener(SessionListFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reloads the list, leaves edit mode, and resets the title field to the session's stored
        // title.
        owner.refreshList();
        owner.isEditing = false;
        owner.toolbar.setEditing(false,
                      true);
        owner.toolbar.getTitleField()
            .getEditText()
            .setText(owner.session.getTitle());
        owner.toolbar.stopEditing();
        // Rebuild the menu for the non-editing state.
        owner.activity.invalidateOptionsMenu();
    }
}
