/*
 * Shows the track's line markers only while the map is at zoom 16 or lower; for example, 15.5
 * shows them and 16.5 hides them.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class TrackCameraChangeListener implements GoogleMap.OnCameraChangeListener {
  final ProjectedRunReviewTrackFragment fragment;

  TrackCameraChangeListener(ProjectedRunReviewTrackFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    fragment.showLineMarkers(cameraPosition.zoom <= 16);
  }
}
