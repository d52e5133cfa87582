/*
 * Handles the hardware back key on the info page by switching the host activity's navigation to
 * item 0 and consuming the event.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

class InfoPageKeyListener implements View.OnKeyListener {

    final InfoPageFragment fragment;

    InfoPageKeyListener(InfoPageFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP means one back press triggers the switch once rather than on
        // both down and up.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            fragment.activity.selectNavItem(0);
            return true;
        }
        // Every other key or action returns false, so the view's normal handling still runs.
        return false;
    }
}
