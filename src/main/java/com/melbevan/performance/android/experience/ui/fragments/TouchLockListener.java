package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

/**
 * Attached to each tab view. Returning true consumes the touch, so tabs ignore taps while locked.
 */
class TouchLockListener implements View.OnTouchListener {

    final ImmersiveModeListener immersiveListener;

    final boolean locked;

    TouchLockListener(ImmersiveModeListener immersiveListener, boolean locked) {
        this.immersiveListener = immersiveListener;
        this.locked = locked;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return locked;
    }
}
