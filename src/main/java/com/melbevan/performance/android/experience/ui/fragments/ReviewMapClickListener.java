/*
 * Map click listener that asks the review map fragment to update the visibility of its controls on
 * every tap. The tapped position is ignored.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

class ReviewMapClickListener implements GoogleMap.OnMapClickListener {
    final RunReviewMapFragment fragment;

    ReviewMapClickListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        fragment.updateControlsVisibility();
    }
}
