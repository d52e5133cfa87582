/*
 * Forwards a click on the bound view to the settings fragment's accountClicked handler. The
 * ButterKnife debouncing base class routes accepted clicks to doClick and drops rapid repeat taps.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AccountClickListener extends DebouncingOnClickListener {

    final SettingsFragment_ViewBinding binding;

    final SettingsFragment fragment;

    AccountClickListener(SettingsFragment_ViewBinding binding, SettingsFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.accountClicked();
    }
}
