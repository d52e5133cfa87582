/*
 * Saves the unit picked in a single-choice dialog and shows it on the settings screen. The chosen
 * label is mapped to a stored preference value and written under pref_units. That value is then
 * mapped back to a localized label for mUnitsValue.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;

import java.util.Objects;

class UnitsSelectionListener implements SingleChoiceDialog.OnChoiceSelectedListener {

    final SettingsFragment fragment;

    UnitsSelectionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChoiceSelected(int index, String value) {
        String unitValue;
        // Any label other than the miles string, including null, falls back to metric.
        if (Objects.equals(value, fragment.getString(R.string.miles))) {
            unitValue = "Imperial(Mile)";
        } else {
            unitValue = "Metric(Kilometer)";
        }
        fragment.saveString("pref_units", unitValue);
        fragment.mUnitsValue.setText(Objects.equals(unitValue, "Imperial(Mile)") ?
                fragment.getString(R.string.miles) : fragment.getString(R.string.kilometers));
    }
}
