/*
 * Forwards debounced clicks to the edit appbar's onToggleClicked. The ButterKnife debouncing base
 * class ignores extra clicks until it re-enables.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ToggleEditClickListener extends DebouncingOnClickListener {

    final ToggleEditAppbar_ViewBinding binding;

    final ToggleEditAppbar appbar;

    ToggleEditClickListener(ToggleEditAppbar_ViewBinding binding, ToggleEditAppbar appbar) {
        this.binding = binding;
        this.appbar = appbar;
    }

    @Override
    public void doClick(View view) {
        appbar.onToggleClicked();
    }
}
