/*
 * Opens the distance dialog on the settings fragment when the bound view is tapped. The debouncing
 * base class routes each accepted click to doClick and ignores further taps until it re-enables
 * clicking.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ShowDistanceDialogClickListener extends DebouncingOnClickListener {

    final SettingsFragment_ViewBinding binding;

    final SettingsFragment fragment;

    ShowDistanceDialogClickListener(SettingsFragment_ViewBinding binding,
                                    SettingsFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.showDistanceDialog();
    }
}
