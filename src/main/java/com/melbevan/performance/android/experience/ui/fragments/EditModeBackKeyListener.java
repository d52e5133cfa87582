package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * When user enables edit mode these are used to bring them back out of it if they hit the back button
 * Keeps them from being dropped back in parent
 */
/*package*/ class EditModeBackKeyListener implements View.OnKeyListener {

        /*package*/ final UserDetailFragment fragment;

        /*package*/ EditModeBackKeyListener(UserDetailFragment userDetailFragment) {
            fragment = userDetailFragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Both down and up events of back are consumed, so default back handling never runs.
            // Acting only on ACTION_UP handles each press once.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (fragment.mInEditMode) {
                        // With an unchanged form, editing is only disabled; otherwise the edit is
                        // cancelled.
                        if (fragment.isFormUnchanged()) {
                            fragment.mToggleEditAppbar.setEditEnabled(false);
                        } else {
                            fragment.mToggleEditAppbar.exitEdit();
                        }
                    } else {
                        // Outside edit mode, back goes to navigation target 0 instead of the
                        // parent.
                        fragment.mMainActivity.selectNavItem(0);
                    }
                }
                return true;
            }
            // Other keys pass through unhandled.
            return false;
        }
    }
