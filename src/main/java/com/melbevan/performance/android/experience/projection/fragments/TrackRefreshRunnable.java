/*
 * Advances track playback each tick. It estimates the current position from the playback clock and
 * applies it, moves the camera when following, redraws the map and reposts itself every refresh
 * interval.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import com.google.android.gms.maps.CameraUpdateFactory;

import java.util.Date;

class TrackRefreshRunnable implements Runnable {
  final ProjectedRunReviewTrackFragment fragment;

  TrackRefreshRunnable(ProjectedRunReviewTrackFragment fragment){
    this.fragment = fragment;
  }

  @Override
  public void run() {
    // The loop ends without reposting as soon as the fragment is not resumed, the user has paused,
    // or a seek bar drag is in progress.
    if (fragment.isResumed() && !fragment.userPaused && !fragment.seekTouched) {
      fragment.currentMonoTime =  fragment.playbackClock.estimateDistance(new Date());
      // Gauges change only on the big map, and only when startSeek runs the seek.
      if(fragment.bigMap && fragment.runData.startSeek(fragment.currentMonoTime, false))
        fragment.updateGauges();
      fragment.onSeekFinished(false);
      if (fragment.followCamera)
        fragment.map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                fragment.currentPosition, fragment.zoomLevel));
      fragment.mMapView.invalidate();

      // The pause flag is checked again after the updates, so a pause set by then also stops the
      // loop.
      if (!fragment.userPaused) {
        fragment.handler.postDelayed(this, ProjectedRunReviewTrackFragment.refreshIntervalMs);
      }
    }
  }

}
