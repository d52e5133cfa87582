/*
 * Text watcher bound to one field of RunDriverEditFragment by an index. After each change to that
 * field, it calls onFieldChanged with the index and leaves the meaning of the change to the
 * fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Tells the run driver screen that the field with the given index was edited.
 */
class RunDriverTextWatcher implements TextWatcher {
    final RunDriverEditFragment fragment;
    /**
     * Fixed at construction, so each field needs its own watcher instance.
     */
    final int index;

    RunDriverTextWatcher(RunDriverEditFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.onFieldChanged(index);
    }
}
