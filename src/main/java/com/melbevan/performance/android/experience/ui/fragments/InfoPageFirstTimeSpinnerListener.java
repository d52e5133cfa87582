/*
 * Forwards spinner selection events to an InfoPageFirstTimeFragment. Picking an entry asks the
 * fragment to show that position's policy, and losing the selection empties the fragment's privacy
 * policy layout.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class InfoPageFirstTimeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final InfoPageFirstTimeFragment fragment;

    InfoPageFirstTimeSpinnerListener(InfoPageFirstTimeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long item) {
        // The raw adapter position, not the row id, is what the fragment receives, so its country
        // lookup is indexed the same way as the spinner's entries.
        fragment.showPolicyForCountry(pos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        fragment.mPrivacyPolicyLayout.removeAllViews();
    }
}
