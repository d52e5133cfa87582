package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

import com.melbevan.performance.android.experience.ui.fragments.BaseFragment;

class ToolbarNavigationClickListener implements View.OnClickListener {

    final ToggleEditAppbar appbar;

    ToolbarNavigationClickListener(ToggleEditAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(View v) {
        // parentFragment must be a BaseFragment here. If changes were flagged but the fragment
        // finds its form unchanged, edit mode is left without the discard dialog. Otherwise an open edit
        // exits through exitEdit, and outside edit mode the click goes to endClickListener, if one
        // is set.
        if (appbar.hasUnsavedChanges && ((BaseFragment) appbar.parentFragment).isFormUnchanged()) {
            appbar.hideKeyboard();
            appbar.setEditEnabled(false);
        } else if (appbar.editEnabled || appbar.hasUnsavedChanges) {
            appbar.exitEdit();
        } else if (appbar.endClickListener != null) {
            appbar.endClickListener.onNavigationClick();
        }
    }
}
