/*
 * Runs when the user picks an entry in the second run spinner. The position selects an id from
 * runBIds, or 0 when that list is empty. The lap B spinner is then refilled for that run, passing
 * 1 as the last argument.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class ComparisonLapBSelectedListener implements AdapterView.OnItemSelectedListener {
    final RunComparisonConfigurationFragment fragment;

    ComparisonLapBSelectedListener(RunComparisonConfigurationFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.runBId = fragment.runBIds.size() > 0 ? fragment.runBIds.get(position) : 0L;
        fragment.populateLapSpinner(fragment.mSpinnerLapB, fragment.runBId, 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
