/*
 * Handles the run detail popup menu. Two items navigate with the fragment's runId. The edit-name
 * item switches the fragment into edit mode and records the starting title text that the back-key
 * path later compares against. Every branch, including unknown ids, returns false.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * Popup menu handler for creating a track from the run, opening its sensor data and editing its
 * name.
 */
class RunDetailEditMenuListener implements PopupMenu.OnMenuItemClickListener
{
    final RunDetailFragment runDetailFragment;

    RunDetailEditMenuListener(RunDetailFragment fragment)
    {
        this.runDetailFragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_create_track:
                FragmentNavigator.navigateTo(22, true, this.runDetailFragment.getActivity(), this.runDetailFragment.runId, false);
                return false;
            case R.id.action_sensor_data:
                FragmentNavigator.navigateTo(21, true, this.runDetailFragment.getActivity(), this.runDetailFragment.runId);
                return false;
            case R.id.edit_name:
                // inEdit is set before invalidateOptionsMenu so the rebuilt menu sees edit mode.
                this.runDetailFragment.inEdit = true;
                this.runDetailFragment.mainActivity.invalidateOptionsMenu();
                runDetailFragment.detailAdapter.setEditable(true, false);
                // The title field gets the listener from createKeyListener, so back presses while
                // that field has focus reach it.
                runDetailFragment.detailAdapter.getTitleWrapper().getEditText().setOnKeyListener(runDetailFragment.createKeyListener());
                // Read after setEditable, so originalName holds the text shown when editing began.
                this.runDetailFragment.originalName = this.runDetailFragment.detailAdapter.getTitleWrapper().getEditText().getText().toString();
                return false;
            default:
                return false;
        }
    }
}
