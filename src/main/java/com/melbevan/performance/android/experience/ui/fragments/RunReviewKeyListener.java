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
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP. Back is consumed on both press and
        // release, but onNavigationClick runs only on release.
        if (i != 4) {
            return false;
        }
        if (keyEvent.getAction() == 1) {
            this.owner.onNavigationClick();
        }
        return true;
    }
}
