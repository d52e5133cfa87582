/*
 * Dialog button listener that does nothing, so the button only dismisses its dialog.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
