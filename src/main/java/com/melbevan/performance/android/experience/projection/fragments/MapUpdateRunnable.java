package com.melbevan.performance.android.experience.projection.fragments;

import com.melbevan.performance.android.experience.services.racestate.TouringModeDriver;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

/**
 * Self-rescheduling loop that moves the map, follows the car and, while recording, updates timer,
 * distance and the drawn path.
 */
class MapUpdateRunnable implements Runnable {

  final ProjectedRunModeFragment fragment;

  MapUpdateRunnable(ProjectedRunModeFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Updates the map and run values, then schedules itself again.
   */
  @Override
  public void run() {
    // The loop ends here without reposting itself, so only a new post restarts it.
    if (!fragment.isResumed()) {
      return;
    }

    // only work once the map is available
    if (null != fragment.googleMap) {

      // load vendor service from car host
      if (null == fragment.vendorExtensionManager) {
        fragment.vendorExtensionManager = fragment.host.getVendorService();
        if (null != fragment.vendorExtensionManager) {
          // update current car position
          if (fragment.updateCarPosition()) {
            fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fragment.currentLocation, fragment.zoomLevel));
          }
        }

        // reset race state so it is loaded again on a later pass
        fragment.raceState = null;
      }
      // lazy load race state from the vendor service
      else {
        if (null == fragment.raceState) {
          fragment.raceState = fragment.vendorExtensionManager.getRaceStateService();
          // The result of this first follow is ignored, so timer, distance and path only start
          // updating on the next pass.
          fragment.followCarPosition();
        }
        else {
          // continue to follow car state
          boolean movedPosition = fragment.followCarPosition();


          // if collecting a run process recording information
          if (fragment.isRecording) {

            // Timer and distance need a current driver, but the path below is appended even when
            // there is none.
            TouringModeDriver raceDriver = fragment.raceState.getTouringDriver();

            if (null != raceDriver) {

              if (null != raceDriver.getRaceState()) {
                // update timer
                fragment.mTimeValue.setText(raceDriver.getRaceState().getElapsedTime());
              }

              if (movedPosition) {
                // update distance
                fragment.mDistanceValue.setText(raceDriver.getDistanceText());
              }
            }

            // only append path if movedPosition
            if (movedPosition) {

              // have coordinate to add to the array of coordinates
              fragment.recentPath.add(fragment.currentLocation);

              // start a new path task only if none is running
              if (null == fragment.pathTask) {
                // The task gets a snapshot and the list is then cleared. Points added while a task
                // runs pile up for the next one.
                LatLng[] queue = new LatLng[fragment.recentPath.size()];
                fragment.pathTask = fragment.new PolylineUpdateTask().execute(fragment.recentPath.toArray(queue));

                // free up the contents for the next pass to queue.
                fragment.recentPath.clear();
              }
            }
          }
        }
      }
    }

    // what is the delay
    long currentFrame = System.nanoTime();
    if (currentFrame - fragment.lastFrameNanos >= 32000000L) { // 32 ms or longer since the last pass, shorten the delay
      fragment.pathRefreshCount = Math.max(0, fragment.pathRefreshCount - 1);
    }
    else { // passes come quickly, lengthen the delay
      // The delay stays within 0 to 33 ms. For example, from 10, three fast passes give 13 and one
      // slow pass then gives 12.
      fragment.pathRefreshCount = Math.min(33, fragment.pathRefreshCount + 1);
    }

    // Stored only after the comparison, so the next pass measures its gap from this one.
    fragment.lastFrameNanos = currentFrame;

    // rerun myself in {pathRefreshCount} ms
    fragment.handler.postDelayed(MapUpdateRunnable.this, fragment.pathRefreshCount);
  }
}
