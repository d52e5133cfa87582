/*
 * Handles back presses on the run detail view using fields shared with the other detail listeners.
 * inEdit, originalName, detailAdapter and discardDialog decide the branch. An edit whose title is
 * unchanged ends immediately, and an edited title asks for confirmation through discardDialog.
 * Outside editing, the screen navigates back.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

class DetailBackPressListener implements View.OnKeyListener {
    final RunDetailFragment fragment;

    DetailBackPressListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Only ACTION_UP does anything, yet the return below consumes every back event, so the
            // system back action is suppressed.
            if( event.getAction() == KeyEvent.ACTION_UP ) {
                //Back key pressed while editing
                if( fragment.inEdit ) {
                    // The check uses the live text of the title editor, so typing and then
                    // restoring the original title counts as unchanged.
                    if( StringUtils.equals(fragment.originalName,
                                fragment.detailAdapter.getTitleWrapper()
                                    .getEditText()
                                    .getText()
                                    .toString()) ) {
                        //No name change, discard w/o confirm
                        fragment.inEdit = false;
                        // These exit steps run in order: the menu is invalidated, the adapter is
                        // made non-editable, and focus moves to the root view. Unlike
                        // DetailDiscardConfirmListener, this path does not hide the keyboard.
                        fragment.mainActivity.invalidateOptionsMenu();
                        fragment.detailAdapter.setEditable(false,
                                      true);
                        fragment.getView().requestFocus();
                    } else {
                        //Name changed, show discard dialog
                        fragment.discardDialog.show();
                    }
                    //Back key pressed while not editing
                } else {
                    // When not editing, back navigates to backId with runDate.
                    FragmentNavigator.navigateTo(fragment.backId,
                                                 false,
                                                 fragment.mainActivity,
                                                 fragment.runDate);
                }
            }
            return true;
        }
        // Non-back keys return false and keep their default handling.
        return false;
    }
}
