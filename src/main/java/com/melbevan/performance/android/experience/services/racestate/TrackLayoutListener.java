/*
 * A one-shot layout listener. On the first layout change of the track view, it builds a
 * TrackRecorder for the driver's current view, loads laps for the driver's trackId and then
 * detaches itself. If the driver's view has already been cleared, as stop() does, it only
 * detaches.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.view.View;

import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;

/**
 * TrackLayoutListener allocates the track.
 */
class TrackLayoutListener implements View.OnLayoutChangeListener{
  final TrackModeDriver owner;
  TrackLayoutListener(TrackModeDriver owner){
    this.owner = owner;
  }
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (owner.trackView == null) {
      v.removeOnLayoutChangeListener(this);
      return;
    }
    owner.trackController = new TrackRecorder(owner.trackView);
    owner.trackController.loadLaps(owner.context, owner.trackId, false, false);
    owner.trackView.removeOnLayoutChangeListener(this);
  }
}
