/*
 * Back-key handler for the run detail screen that works through the fragment's shared edit state:
 * inEdit, originalName, detailAdapter, discardDialog and mainActivity. While editing, an unchanged
 * title text leaves edit mode and an edited one raises the discard dialog. Outside edit mode it
 * navigates away.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

import org.apache.commons.lang3.StringUtils;

/**
 * Will handle returning to previous fragment when back button is pressed
 */
class RunDetailBackKeyListener implements View.OnKeyListener
{
    final RunDetailFragment runDetailFragment;

    RunDetailBackKeyListener(RunDetailFragment fragment)
    {
        this.runDetailFragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only the key-up acts, so one press runs the logic once; the key-down still reaches
            // the return below and is consumed.
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                if (this.runDetailFragment.inEdit)
                {
                    // originalName is captured when editing starts; StringUtils.equals counts two
                    // nulls as equal.
                    if (StringUtils.equals(this.runDetailFragment.originalName, this.runDetailFragment.detailAdapter.getTitleWrapper().getEditText().getText().toString()))
                    {
                        this.runDetailFragment.inEdit = false;
                        this.runDetailFragment.mainActivity.invalidateOptionsMenu();
                        this.runDetailFragment.detailAdapter.setEditable(false, true);
                        this.runDetailFragment.getView().requestFocus();
                    }
                    else
                    {
                        this.runDetailFragment.discardDialog.show();
                    }
                }
                else
                {
                    FragmentNavigator.navigateTo(0, false, this.runDetailFragment.mainActivity, 1);
                }
            }
            return true;
        }
        return false;
    }
}
