/*
 * Switches the track creation map between drawing with and without markers based on camera zoom. A
 * zoom at or below the static trackLength value turns markers on, any higher zoom turns them off,
 * and lines are redrawn after every camera change.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class MapZoomChangeListener implements GoogleMap.OnCameraChangeListener {
    final TrackCreationFragment owner;

    MapZoomChangeListener(TrackCreationFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onCameraChange(CameraPosition position) {
        if (position.zoom <= TrackCreationFragment.trackLength) {
            owner.useMarkers = true;
        } else {
            owner.useMarkers = false;
        }
        owner.refreshLines();
    }
}
