/*
 * Turns a click on a run card's popup menu into an action on that run. It reads the run id through
 * the OverflowMenuClickListener that built the popup, and the activity and fragment through that
 * listener's RunsViewHolder. Share and export open dialogs, create-track navigates, and delete
 * marks the run as pending before opening the fragment's dialog.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

/**
 * Handles the card menu actions of a run shown in the track details.
 */
class CardMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * The listener that opened the popup; it supplies runId, and through its own holder field the
     * activity and fragment.
     */
    final OverflowMenuClickListener holder;
    CardMenuListener(OverflowMenuClickListener holder) {
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Each MainActivity cast throws ClassCastException if the holder's activity is of
                // another type.
                GeneralAppbar.showRunOptionsDialog(holder.runId, (MainActivity) holder.holder.activity);
                break;
            case R.id.action_create_track:
                FragmentNavigator.navigateTo(22, true, holder.holder.activity, holder.runId, false);
                break;
            case R.id.action_export:
                GeneralAppbar.showExportDialog(holder.runId, (MainActivity) holder.holder.activity);
                break;
            case R.id.action_delete:
                // Set before the dialog is shown, so the fragment already holds this run's id when
                // its dialog opens.
                holder.holder.fragment.setPendingRunId(holder.runId);
                GeneralAppbar.showFragmentDialog((MainActivity) holder.holder.activity, holder.holder.fragment, true);
                break;
            default:
                break;
        }
        // False is returned for every item, whether a case matched or not.
        return false;
    }
}
