package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;

/* Callback class */
class RunListDialogCallback implements SingleChoiceDialog.OnChoiceSelectedListener {
    final RunListFragment fragment;

    RunListDialogCallback(RunListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A single item in the list was selected.
     *
     * @param index The index of the selected item.
     * @param value The value of the selected item.
     */
    @Override
    public void onChoiceSelected(final int index, final String value) {
        // Only the index is used, so the dialog's item order must match what applySort expects.
        fragment.applySort(index);
    }
}
