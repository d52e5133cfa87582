package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v4.app.Fragment;
import android.view.View;

import com.melbevan.performance.android.experience.ui.dialogs.UnsavedChangesDialogFragment;

/**
 * Shows the unsaved changes dialog with the given fragment as its target.
 */
class AppbarFragmentClickListener implements View.OnClickListener {

    final EditAppbar appbar;
    final Fragment fragment;

    AppbarFragmentClickListener(EditAppbar appbar, Fragment fragment) {
        this.appbar = appbar;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        //ask for confirmation before continuing
        final UnsavedChangesDialogFragment dialog = UnsavedChangesDialogFragment.newInstance();
        // Request code 1 identifies this dialog's result to the target fragment.
        dialog.setTargetFragment(fragment, 1);
        // The fragment must be attached, because its activity supplies the fragment manager.
        dialog.show(fragment.getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
    }
}
