/*
 * Dialog button listener that cancels the dialog it is attached to when its button is clicked.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
