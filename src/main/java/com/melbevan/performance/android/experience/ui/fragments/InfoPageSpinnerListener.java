/*
 * Forwards spinner selection events to an InfoPageFragment. Picking an entry shows the policy for
 * that position, and clearing the selection removes every view from the fragment's privacy policy
 * layout.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class InfoPageSpinnerListener implements AdapterView.OnItemSelectedListener {

    final InfoPageFragment fragment;

    InfoPageSpinnerListener(InfoPageFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long item) {
        // The adapter position is passed as is; the row id is ignored.
        fragment.showPolicyForCountry(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        fragment.mPrivacyPolicyLayout.removeAllViews();
    }
}
