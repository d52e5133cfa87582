/*
 * Toggles the bound run's id in the adapter's selectedRunIds on each checkbox change, choosing add
 * or remove by whether the list already holds the id.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.widget.CompoundButton;

import com.melbevan.performance.android.experience.storage.RunHolder;

/**
 * Adds the run to or removes it from the adapter's selection.
 */
class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
    final RunHolder run;
    final RunListAdapter adapter;
    SelectionCheckListener(RunListAdapter adapter, RunHolder run) {
        this.adapter = adapter;
        this.run = run;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is never read; the list's contents alone decide between removing and adding.
        if (adapter.selectedRunIds.contains(run.getRunId())) {
            // The id is a long, so this resolves to List.remove(Object) and removes the matching
            // value, not an index.
            adapter.selectedRunIds.remove(run.getRunId());
        } else {
            adapter.selectedRunIds.add(run.getRunId());
        }
    }
}
