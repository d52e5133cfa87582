/*
 * Blocks or passes touches by a flag fixed at construction. onTouch returns locked, so true
 * consumes every event and false leaves it to the view.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

class TouchLockListener implements View.OnTouchListener {

    final SelectionModeListener selectionListener;

    final boolean locked;

    TouchLockListener(SelectionModeListener selectionListener, boolean locked) {
        this.selectionListener = selectionListener;
        this.locked = locked;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return locked;
    }
}
