/*
 * Collapses the search appbar whenever the search query field loses focus; gaining focus changes
 * nothing.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {

    final ToggleSearchAppbar appbar;

    SearchFocusChangeListener(ToggleSearchAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            appbar.setToggle(false);
        }
    }
}
