/*
 * Plain click handler, with no debouncing, that dismisses the ShareRunPopup it was built with on
 * every click.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ShareRunPopup popup;

    DismissClickListener(ShareRunPopup popup) {
        this.popup = popup;
    }

    // Handle the dismiss
    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
