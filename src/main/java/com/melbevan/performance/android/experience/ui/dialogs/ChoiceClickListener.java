package com.melbevan.performance.android.experience.ui.dialogs;

import android.content.DialogInterface;

/**
 * Click listener for the items of a single-choice dialog.
 */
class ChoiceClickListener implements DialogInterface.OnClickListener {
    final SingleChoiceDialog owner;

    /**
     * Create a new listener that updates an owner with the selected index.
     * @param owner The owner for the answer
     */
    ChoiceClickListener(SingleChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stored before notifying, so getSelectedIndex already returns the new index inside the
        // callback.
        owner.selectedIndex = which;
        owner.notifyListener(which);
        dialog.dismiss();
    }
}
