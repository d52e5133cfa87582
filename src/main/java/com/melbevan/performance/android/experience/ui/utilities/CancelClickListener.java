/*
 * Dialog button handler that cancels its dialog, whatever button index it receives.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
