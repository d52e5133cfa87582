package com.melbevan.performance.android.experience.projection.fragments;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Overlays show while the zoom is at or below mapScale and hide once zoomed in beyond it.
 */
class ZoomThresholdCameraChangeListener implements GoogleMap.OnCameraChangeListener {

  final ProjectedRunModeTrackFragment fragment;

  ZoomThresholdCameraChangeListener(ProjectedRunModeTrackFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Called when the camera view has changed
   *
   * @param position CameraPosition
   */
  @Override
  public void onCameraChange(CameraPosition position) {
    // Determine if the zoom level is within the threshold
    if (position.zoom <= ProjectedRunModeTrackFragment.mapScale) {
      fragment.setOverlaysVisible(true);
    } else {
      fragment.setOverlaysVisible(false);
    }
  }
}
