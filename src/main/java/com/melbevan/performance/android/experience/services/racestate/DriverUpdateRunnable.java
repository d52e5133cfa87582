package com.melbevan.performance.android.experience.services.racestate;

import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;

/**
 * Implements a Runnable that handles updates to the driver.
 */
class DriverUpdateRunnable implements Runnable{
  final TrackModeDriver owner;
  DriverUpdateRunnable( TrackModeDriver owner){
    this.owner = owner;
  }
  @Override
  public void run() {
    // This uses the same monitor as TrackModeDriver.stop(), so stop cannot interleave with a tick.
    // Returning here when stopped also skips the reschedule below, which ends the loop.
    synchronized (owner.tickRunnable) {
      if (owner.stopped) return;
      if(owner.vendorService !=null) {
        boolean didUpdate = owner.hasNewLocation();

        if (didUpdate) {
          owner.lastSyncTime = owner.lapTimer.processTrack(owner.lastSyncTime);
          owner.trackSession.updateGap(owner.lastLocation.getTimestamp(), owner.lastLocation);
          owner.setCurrentTime(owner.lastLocation.getTimestamp());
          if(owner.trackController !=null) {
            owner.trackController.showSample(owner.lastLocation);
            LocationDataHolder future = owner.trackSession.getCurrentPoint();
            if (future != null){
              owner.trackController.setPendingSample(future);
            }
          }
        }
        AccelerometerData newState = owner.vendorService.getAccelerometerStore();
        // This is a reference comparison, so only a new store object counts as fresh data.
        if (newState != owner.lapState) {
          owner.lapState = newState;
          owner.setCurrentTime(owner.lapState.getTimestamp());
        } else {
          // Make sure the current time always changes.
          owner.setCurrentTime(owner.currentTime + 32000);
        }
        // Divides by 1000, so an elapsed time of 1,532,000 becomes 1532.
        owner.stateHolder.setElapsedTime(owner.elapsedTime/1000);

        owner.stateHolder.updateFromVendor(owner.vendorService);

      }
    }
    // Adapt the tick delay to load: when 32 ms or more have passed
    // since the last tick, shorten the delay, otherwise lengthen it
    // up to 32 ms.
    long currentTimeNanos = System.nanoTime();
    long diff = currentTimeNanos -owner. lastTickNanos;
    // The delay moves by 1 per tick within 0 to 32. For example, a delay of 20 after a 40 ms gap
    // becomes 19.
    owner.currentDelay = (diff >= 32000000L?Math.max(0,owner.currentDelay-1): Math.min(32, owner.currentDelay+1));
    owner.lastTickNanos = currentTimeNanos;
    // Schedule another tick
    owner.workerHandler.postDelayed(this, owner.currentDelay);
  }
}
