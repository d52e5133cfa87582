/*
 * Text watcher for the driver form fields of UserDetailFragment. After any change, it sets the
 * fragment's edited flag and the edit app bar's unsaved-changes flag.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the driver form as edited and the app bar as holding unsaved changes.
 */
class FormTextWatcher implements TextWatcher {
    final UserDetailFragment fragment;

    FormTextWatcher(UserDetailFragment fragment) {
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
        // Both flags are only set to true here, and any change fires this, including text set from
        // code.
        fragment.mFormEdited = true;
        fragment.mToggleEditAppbar.hasUnsavedChanges = true;
    }
}
