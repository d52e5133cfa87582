/*
 * Consumes the back key on the import screen. On key-down it calls the navigator with destination
 * 0, false and the fragment's activity. It returns true for both halves of the press, so no other
 * handler sees either half.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * Handler for the back key button.
 */
class ImportBackKeyListener implements View.OnKeyListener {
    final UserImportFragment fragment;

    ImportBackKeyListener(UserImportFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public  boolean onKey( View v , int keyCode , KeyEvent event )  {
        boolean result = false;

        // Any other key returns false, so the view's normal key handling still applies.
        if( ( keyCode == KeyEvent.KEYCODE_BACK ) ) {
            // User pressed the back key, go back to the fragment...
            if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                FragmentNavigator.navigateTo(0 , false, fragment.mainActivity );
            }

            // The key-up event is also reported as handled, so the release does not pass on to
            // default back handling.
            result = true;
        }

        return result;
    }
}
