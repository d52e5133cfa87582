/*
 * Key listener that acts only in the runs screen's delete mode: with fragment.selectionMode false
 * it returns false for every key, and when true it turns Back into a cancel call on whichever list
 * the pager shows.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.runlist.adapter.RunListAdapter;
import com.melbevan.performance.android.experience.runlist.adapter.TrackListAdapter;

/**
 * While locked mode is active, Back is consumed and cancels that mode.
 */
class RunsMainBackKeyListener implements View.OnKeyListener {

    final RunsMainFragment fragment;

    RunsMainBackKeyListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment.selectionMode) {
            // Both the down and up events are consumed, but only the up event acts, so cancel
            // fires once per press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Page 0 is the runs list and any other page is the tracks list. Passing false
                // ends delete mode there.
                if (fragment.viewPager.getCurrentItem() == 0) {
                    // deleteRequestListener is a static field read with no check, so it must be
                    // set whenever locked mode can be on while page 0 is shown.
                    RunListAdapter.deleteRequestListener.onStateChanged(false);
                } else {
                    TrackListAdapter.deleteListener.onStateChanged(false);
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
