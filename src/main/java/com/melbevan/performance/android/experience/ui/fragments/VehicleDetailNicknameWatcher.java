/*
 * Text watcher for the nickname field that acts only after each change, setting nicknameChanged
 * and the app bar's unsaved flag; nothing here ever clears them.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the vehicle nickname as changed. Edits made outside edit mode, such as loading the vehicle, do not count.
 */
class VehicleDetailNicknameWatcher implements TextWatcher {
    final VehicleDetailFragment fragment;

    VehicleDetailNicknameWatcher(VehicleDetailFragment fragment) {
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
        // The check runs on every edit, so text set while editMode is false leaves both flags
        // alone.
        if (fragment.editMode) {
            fragment.nicknameChanged = true;
            fragment.editAppbar.hasUnsavedChanges = true;
        }
    }
}
