/*
 * Handles the Done action from the soft keyboard by hiding the keyboard for the URL field and
 * clearing that field's focus. The action is then reported as consumed.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Logic associated with IME done operations.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final UserImportFragment fragment;

    SearchEditorActionListener(UserImportFragment fragment) {
        this.fragment = fragment;
    }


    /**
     * On keyboard done key handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        // Other editor actions return false, so the editor applies its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The URL field's window token tells the input manager which window's keyboard to
            // hide. getActivity must be non-null here.
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.mUrlEditText.getWindowToken(), 0);

            // Clearing focus leaves the field without a cursor once the keyboard has closed.
            fragment.mUrlEditText.clearFocus();

            result = true;
        }

        return result;
    }
}
