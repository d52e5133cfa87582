/*
 * Shows the fragment's overlay only while the map is at zoom 16 or lower; for example, 15.5 shows
 * it and 16.5 hides it.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

class RunModeCameraChangeListener implements GoogleMap.OnCameraChangeListener {
  final ProjectedRunModeFragment fragment;

  RunModeCameraChangeListener(ProjectedRunModeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    fragment.setOverlayVisible(cameraPosition.zoom <= 16);
  }
}
