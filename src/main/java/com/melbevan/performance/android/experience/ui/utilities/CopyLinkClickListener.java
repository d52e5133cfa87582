/*
 * Forwards clicks to ShareRunPopup.onClick_copyLinkButton without passing the view; ButterKnife's
 * debouncing base drops repeat clicks until it re-enables itself.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CopyLinkClickListener extends DebouncingOnClickListener {
    final ShareRunPopup_ViewBinding binding;
    final ShareRunPopup popup;

    CopyLinkClickListener(ShareRunPopup_ViewBinding binding, ShareRunPopup popup) {
        this.binding = binding;
        this.popup = popup;
    }

    @Override
    public void doClick(View view) {
        popup.onClick_copyLinkButton();
    }
}
