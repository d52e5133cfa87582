/*
 * Links TrackModeDriver to VendorExtensionManagerService. On connect, it stores the service taken
 * from the binder, marks the driver bound, resets the zero-elapsed offset and seeds lastLocation.
 * On disconnect, it clears both fields, so later ticks skip all vendor work.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

/**
 * This ServiceConnection provisions the internal vendorExtensionManager service
 */
class TrackServiceConnection implements ServiceConnection{
  final TrackModeDriver owner;
  TrackServiceConnection(TrackModeDriver owner){
    this.owner = owner;
  }
  @Override
  public void onServiceConnected(ComponentName className,
                                 IBinder rawBinder) {
    // The cast works only for the service's own local ServiceBinder.
    VendorExtensionManagerService.ServiceBinder binder = (VendorExtensionManagerService.ServiceBinder)rawBinder;
    owner.vendorService = binder.getService();
    owner.serviceBound = true;
    // This replaces any offset that setRunId derived from the stored run start time with the
    // current accelerometer timestamp.
    owner.setOffsetTime(owner.
        vendorService.getAccelerometerStore().getTimestamp());
    owner.hasNewLocation();
    Log.v("TrackModeDriver", "Car Frag: connected to VendorExtensionManagerService...");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    owner.vendorService = null;
    owner.serviceBound = false;
    Log.v("TrackModeDriver", "disconnected from VendorExtensionManagerService...");
  }

}
