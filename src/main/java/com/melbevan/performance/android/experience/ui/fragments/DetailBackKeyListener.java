/*
 * Handles the back key on the run detail screen by leaving title editing or navigating away. If an
 * edit is open and the title is unchanged, the edit is dropped at once; a changed title goes
 * through discardDialog instead. Outside editing, FragmentNavigator returns to backId with the run
 * date.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

class DetailBackKeyListener implements View.OnKeyListener {
    final RunDetailFragment fragment;

    DetailBackKeyListener(RunDetailFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Both the down and up events of back return true, so the default back handling never
            // runs. Action is taken only on the up event, which gives one action per press.
            if( event.getAction() == KeyEvent.ACTION_UP ) {
                //Back key pressed while editing
                if( fragment.inEdit ) {
                    // StringUtils.equals accepts a null originalName: two nulls compare equal, and
                    // one null compares unequal.
                    if( StringUtils.equals(fragment.originalName,
                                fragment.detailAdapter.getTitleWrapper()
                                    .getEditText()
                                    .getText()
                                    .toString()) ) {
                        //No name change, discard w/o confirm
                        fragment.inEdit = false;
                        // The options menu is rebuilt to match the non-editing state, and focus
                        // then returns to the fragment's root view.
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
                    FragmentNavigator.navigateTo(fragment.backId,
                                                 false,
                                                 fragment.mainActivity,
                                                 fragment.runDate);
                }
            }
            return true;
        }
        // Returning false leaves all other keys to the view's default handling.
        return false;
    }
}
