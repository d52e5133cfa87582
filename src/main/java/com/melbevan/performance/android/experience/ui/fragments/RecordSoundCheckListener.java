/*
 * Persists a toggle: every check change is written through the settings fragment's saveBoolean
 * under the key pref_default_record_sound.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.widget.CompoundButton;

class RecordSoundCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment fragment;

    RecordSoundCheckListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean state) {
        fragment.saveBoolean("pref_default_record_sound", state);
    }
}
