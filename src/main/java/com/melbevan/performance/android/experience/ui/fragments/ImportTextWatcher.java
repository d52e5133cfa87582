/*
 * Text watcher for UserImportFragment's link field. After every change, it copies the whole text
 * into the fragment's import URL and then switches the screen to its ready state.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the fragment's import URL in step with the link field and makes an edited link
 * importable again.
 */
class ImportTextWatcher implements TextWatcher {
    final UserImportFragment fragment;

    ImportTextWatcher(UserImportFragment fragment) {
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
        // The URL is stored before showReadyState runs, so that call already sees the new text.
        fragment.setImportUrl(s.toString());
        fragment.showReadyState();
    }
}
