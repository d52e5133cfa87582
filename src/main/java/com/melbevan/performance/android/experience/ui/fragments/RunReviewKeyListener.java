/*
 * Handles the back key for VehicleDetailFirstTimeFragment by calling its onNavigationClick.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

class RunReviewKeyListener implements View.OnKeyListener {
    final VehicleDetailFirstTimeFragment owner;

    RunReviewKeyListener(VehicleDetailFirstTimeFragment vehicleDetailFirstTimeFragment) {
        this.owner = vehicleDetailFirstTimeFragment;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Back is consumed on both press and release, but onNavigationClick runs only on release.
        if (i != KeyEvent.KEYCODE_BACK) {
            // Every other key goes on to other handlers.
            return false;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            this.owner.onNavigationClick();
        }
        return true;
    }
}
