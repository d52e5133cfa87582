/*
 * Dialog button handler that abandons a title edit on the run detail screen. It ends edit mode and
 * refills the title field from runRecord's stored title. It then hides the keyboard, rebuilds the
 * menu and attaches the key listener again.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.DialogInterface;

class DetailDiscardConfirmListener implements DialogInterface.OnClickListener {
    final RunDetailFragment fragment;

    DetailDiscardConfirmListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.inEdit = false;
        fragment.detailAdapter.setEditable(false, true);
        fragment.detailAdapter.getTitleWrapper()
             .getEditText()
             .setText(fragment.runRecord.getTitle());
        fragment.hideKeyboard();
        fragment.mainActivity.invalidateOptionsMenu();
        fragment.attachKeyListener();
    }
}
