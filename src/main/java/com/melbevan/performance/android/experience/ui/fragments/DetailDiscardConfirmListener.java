package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class DetailDiscardConfirmListener implements DialogInterface.OnClickListener {
    final RunDetailFragment fragment;

    DetailDiscardConfirmListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Leaves edit mode and resets the name field to the run's stored name, so typed changes
        // are discarded.
        fragment.isEditing = false;
        fragment.appbar.setEditMode(false, true);
        fragment.appbar.getNameField()
             .getEditText()
             .setText(fragment.run.getName());
        fragment.appbar.closeEditor();
        // Rebuild the menu for the non-editing state before refreshing the views.
        fragment.activity.invalidateOptionsMenu();
        fragment.updateViews();
    }
}
