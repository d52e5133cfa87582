package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards a debounced click, with the clicked view, to the popup's share handler.
 */
class ShareClickListener extends DebouncingOnClickListener {
    final ShareRunPopup_ViewBinding binding;
    final ShareRunPopup popup;

    ShareClickListener(ShareRunPopup_ViewBinding binding, ShareRunPopup popup) {
        this.binding = binding;
        this.popup = popup;
    }

    @Override
    public void doClick(View view) {
        popup.onClick_ShareButton(view);
    }
}
