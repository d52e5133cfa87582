package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handles the back key: in edit mode it acts on the edit appbar, otherwise it selects the
 * first navigation item.
 */
class BackKeyListener implements View.OnKeyListener {

    final VehicleDetailFragment fragment;

    BackKeyListener(VehicleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both down and up back events are consumed. Acting only on ACTION_UP makes one press act
        // once.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (fragment.editMode){
                    // With an unchanged form, editing is disabled instead of leaving edit mode.
                    if (fragment.isFormUnchanged()) {
                        fragment.editAppbar.setEditEnabled(false);
                    } else {
                        fragment.editAppbar.exitEdit();
                    }
                } else {
                    fragment.mainActivity.selectNavItem(0);
                }
            }
            return true;
        } else {
            // Other keys pass through to the default handling.
            return false;
        }
    }
}
