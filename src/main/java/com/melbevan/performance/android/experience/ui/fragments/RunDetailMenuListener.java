/*
 * Handles the run detail overflow popup: share and export each open a GeneralAppbar dialog for the
 * fragment's runId, and unknown ids do nothing; every branch returns false.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

class RunDetailMenuListener implements PopupMenu.OnMenuItemClickListener
{
    final RunDetailFragment runDetailFragment;

    RunDetailMenuListener(RunDetailFragment fragment)
    {
        this.runDetailFragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_share:
                // The cast requires the host activity to be a MainActivity; any other host throws
                // ClassCastException here and in the export branch.
                GeneralAppbar.showRunOptionsDialog(runDetailFragment.runId, (MainActivity)runDetailFragment.getActivity());
                return false;
            case R.id.action_export:
                GeneralAppbar.showExportDialog(runDetailFragment.runId, (MainActivity)runDetailFragment.getActivity());
                return false;
            default:
                return false;
        }
    }
}
