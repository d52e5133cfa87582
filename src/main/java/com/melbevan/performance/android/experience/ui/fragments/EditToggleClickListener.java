/*
 * On a click, calls the fragment's signOutAll first and then toggles its edit appbar, in that
 * order.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class EditToggleClickListener implements View.OnClickListener {
    final UserDetailFirstTimeFragment fragment;

    EditToggleClickListener(UserDetailFirstTimeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.signOutAll();
        fragment.mToggleEditAppbar.onToggleClicked();
    }
}
