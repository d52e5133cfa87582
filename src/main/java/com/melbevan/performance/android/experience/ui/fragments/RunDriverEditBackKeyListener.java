/*
 * Back-key handler for the driver edit screen that acts on key-up only and consumes both key
 * events. In edit mode it hands off to toggleAppbar; outside edit mode it pops the activity's
 * fragment back stack.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

class RunDriverEditBackKeyListener implements View.OnKeyListener
{
    final RunDriverEditFragment runDriverEditFragment;

    RunDriverEditBackKeyListener(RunDriverEditFragment fragment)
    {
        this.runDriverEditFragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (this.runDriverEditFragment.editEnabled) {
                    // An unchanged form just turns editing off; a changed one goes through
                    // exitEdit instead.
                    if (this.runDriverEditFragment.isFormUnchanged()) {
                        this.runDriverEditFragment.toggleAppbar.setEditEnabled(false);
                    } else {
                        this.runDriverEditFragment.toggleAppbar.exitEdit();
                    }
                } else {
                    this.runDriverEditFragment.activity.getSupportFragmentManager().popBackStack();
                }
            }
            return true;
        }
        return false;
    }
}
