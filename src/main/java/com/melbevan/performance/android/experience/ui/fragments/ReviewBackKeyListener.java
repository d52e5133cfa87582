/*
 * Consumes the back key on the run detail screen and acts only on key release. In edit mode it
 * leaves editing; otherwise it pops the activity's fragment back stack.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

/**
 * Handler for the back key button.
 */
class ReviewBackKeyListener implements View.OnKeyListener {
    final RunVehicleDetailFragment fragment;

    ReviewBackKeyListener(RunVehicleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public  boolean onKey( View v , int keyCode , KeyEvent event )  {
        boolean result = false;

        if( ( keyCode == KeyEvent.KEYCODE_BACK ) ) {
            if( event.getAction() == KeyEvent.ACTION_UP ) {
                // If the form still matches its saved values, editing is simply switched off. If
                // changes are pending, exitEdit is called instead.
                if( fragment.editMode ) {
                    if (fragment.isFormUnchanged()) {
                        fragment.editAppbar.setEditEnabled(false);
                    } else {
                        fragment.editAppbar.exitEdit();
                    }
                } else {
                    fragment.mainActivity.getSupportFragmentManager().popBackStack();
                }
            }

            // Both key-down and key-up return true, so the press goes no further than this
            // listener.
            result = true;
        }

        return result;
    }
}
