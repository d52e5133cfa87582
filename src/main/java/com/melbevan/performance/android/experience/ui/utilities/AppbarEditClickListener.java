package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

/**
 * Cancels the edit of the appbar on click.
 */
class AppbarEditClickListener implements View.OnClickListener {

    final EditAppbar appbar;

    AppbarEditClickListener(EditAppbar appbar) {
        this.appbar = appbar;
    }

    /**
     * Any click cancels the edit. The clicked view itself is ignored.
     */
    @Override
    public void onClick(final View view) {
        appbar.cancelEdit();
    }

}
