/*
 * Back-key handler for the track detail screen, working through SessionListFragment's editing
 * flag, originalTitle, statsAdapter and discardDialogBuilder. It acts on key-up only and consumes
 * both key events. While editing, an unchanged title leaves edit mode and an edited one opens the
 * discard dialog; otherwise it navigates away.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

/**
 * Will handle returning to previous fragment when back button is pressed
 */
class TrackDetailBackKeyListener implements View.OnKeyListener
{
    final SessionListFragment trackDetailFragment;

    TrackDetailBackKeyListener(SessionListFragment fragment)
    {
        this.trackDetailFragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (trackDetailFragment.editing) {
                    // originalTitle is recorded when the fragment enters edit mode;
                    // StringUtils.equals treats two nulls as equal.
                    if (StringUtils.equals(trackDetailFragment.originalTitle,
                            trackDetailFragment.statsAdapter.getTitleEditor().getEditText().getText().toString()))
                    {
                        trackDetailFragment.editing = false;
                        trackDetailFragment.activity.invalidateOptionsMenu();
                        trackDetailFragment.statsAdapter.setEditMode(false, true);
                    }
                    else
                    {
                        // Builder.show creates a new dialog on each press.
                        trackDetailFragment.discardDialogBuilder.show();
                    }
                } else {
                    FragmentNavigator.navigateTo(0, false, trackDetailFragment.activity, 1);
                }
            }
            return true;
        }
        return false;
    }
}
