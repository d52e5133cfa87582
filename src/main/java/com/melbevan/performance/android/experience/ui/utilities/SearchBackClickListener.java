/*
 * Collapses the search appbar through setToggle(false) when the toolbar's navigation button is
 * clicked.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

class SearchBackClickListener implements View.OnClickListener {

    final ToggleSearchAppbar appbar;

    SearchBackClickListener(ToggleSearchAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(View v) {
        appbar.setToggle(false);
    }
}
