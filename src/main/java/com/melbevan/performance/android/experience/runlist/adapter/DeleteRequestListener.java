/*
 * Answers a boolean delete request from the run list. When the request is true and at least one
 * run is selected, it shows a confirmation dialog worded for one or several runs, with both
 * buttons wired to listeners built around this object. Any other request only toggles the
 * adapter's selection mode.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.support.v7.app.AlertDialog;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.BooleanStateListener;
import com.melbevan.performance.android.experience.ui.utilities.FontUtils;

/**
 * Asks for confirmation before deleting the selected runs, otherwise leaves selection mode.
 */
class DeleteRequestListener implements BooleanStateListener {
    final RunListAdapter adapter;
    DeleteRequestListener(RunListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStateChanged(boolean newStatus) {
        // A false request, or a true one with an empty selection, goes to the else branch; for
        // example true with 0 ids toggles the mode instead of asking.
        if (adapter.selectedRunIds.size() > 0 && newStatus) {
            // Exactly one selected id picks the single-run message; two or more pick the plural
            // one.
            String accepted = adapter.selectedRunIds.size() > 1 ? adapter.activity.getString(R.string.multiple_runs_will_be_deleted) : adapter.activity.getString(R.string.run_will_be_deleted);
            AlertDialog dialog = new AlertDialog.Builder(adapter.activity)
                    .setMessage(accepted)
                    .setPositiveButton(adapter.activity.getString(R.string.delete_caps), new RunListDeleteConfirmListener(this))
                    .setNegativeButton(adapter.activity.getString(R.string.cancel_caps), new RunListDeleteCancelListener(this)).show();
            // Styling is applied after show(), to the dialog instance that show() returned.
            FontUtils.styleDialog(adapter.activity, dialog, true);
        } else {
            adapter.toggleSelectionMode();
        }
    }
}
