/*
 * Saves the video resolution picked in a choice dialog and shows it in the settings fragment. Only
 * the exact string "1080p" is kept; every other selection, null included, is stored and shown as
 * "720p".
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.ui.dialogs.SingleChoiceDialog;

import java.util.Objects;

// Defines actions when a quality chooser option is selected
class ResolutionSelectListener implements SingleChoiceDialog.OnChoiceSelectedListener {

    final SettingsFragment fragment;

    ResolutionSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChoiceSelected(int which, String selection) {
        String newSelection;
        // Objects.equals accepts a null selection, which falls to 720p. The which index is not
        // used.
        if (Objects.equals(selection, "1080p"))
            newSelection = "1080p";
        else
            newSelection = "720p";
        // The preference is written before the label is updated, so the label reflects the saved
        // value.
        fragment.saveString("pref_default_video_resolution", newSelection);
        fragment.mResolutionValue.setText(newSelection);
    }

}
