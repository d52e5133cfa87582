/*
 * Text watcher that acts only after each change; it sets two VehicleDetailFragment flags, and
 * nothing here clears them.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the vehicle form as changed, so saving stores it as a new default vehicle. Edits made outside edit mode, such as loading the vehicle, do not count.
 */
class VehicleDetailFieldWatcher implements TextWatcher {
    final VehicleDetailFragment fragment;

    VehicleDetailFieldWatcher(VehicleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // editMode is read at each edit, so text set while it is false leaves both flags alone.
        if (fragment.editMode) {
            fragment.defaultVehicleChanged = true;
            fragment.editAppbar.hasUnsavedChanges = true;
        }
    }
}
