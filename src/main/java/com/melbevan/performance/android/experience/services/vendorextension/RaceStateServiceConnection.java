/*
 * Ties a VendorExtensionManagerService to the race state service. On connect it casts the binder
 * to RaceStateBinder, stores the service the binder returns and marks it bound; on disconnect it
 * clears both fields. The cast requires the bound binder to be a RaceStateBinder.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.racestate.RaceStateService;

class RaceStateServiceConnection implements ServiceConnection {

  final VendorExtensionManagerService service;

  RaceStateServiceConnection(VendorExtensionManagerService service) {
    this.service = service;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    this.service.raceStateService = ((RaceStateService.RaceStateBinder) binder).getService();
    this.service.serviceBound = true;
    Log.v("VendExtMgrService", "Car Frag: connected to RaceStateService...");
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    this.service.raceStateService = null;
    this.service.serviceBound = false;
    Log.v("VendExtMgrService", "disconnected from RaceStateService...");
  }
}
