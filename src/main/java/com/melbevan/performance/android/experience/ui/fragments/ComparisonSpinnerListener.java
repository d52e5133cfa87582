package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Draws the lap chosen in the spinner on the map.
 */
class ComparisonSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TrackCreationFragment.LapCalculationTask owner;
    /**
     * Controls what to do when a laps spinner item has been selected.
     * The selected lap is shown on the map.
     * @param parent the parent of the spinner item view.
     * @param view the view associated with the selected item.
     * @param position the position of the selected item within the spinner.
     * @param id the ID of the selected item.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Without a map, nothing changes, including lapIndex.
        if (owner.fragment.googleMap == null) {
            return;
        }
        // Update the index of the selected lap and map the corresponding polyline
        owner.fragment.lapIndex = position;
        // lapPoints needs an entry for every spinner position. A shorter list throws
        // IndexOutOfBoundsException.
        owner.fragment.lapPolyline.setPoints(owner.fragment.lapPoints.get(position));
        owner.fragment.lapPolyline.setVisible(true);
    }

    /**
     * Nothing happens when nothing is selected.
     * @param parent The parent of the selected lap view
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    ComparisonSpinnerListener(TrackCreationFragment.LapCalculationTask owner) {
        this.owner = owner;
    }
}
