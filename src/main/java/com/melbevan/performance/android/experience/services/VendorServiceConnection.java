/*
 * Links FPVRecorderService to VendorExtensionManagerService after the bindService call in its
 * onCreate. On connect it casts the binder to ServiceBinder, stores the service and sets
 * vendorBound. On disconnect it clears both, so the race, touring and lap overlays, which check
 * vendorService for null, skip vendor data until a reconnect.
 */
package com.melbevan.performance.android.experience.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class VendorServiceConnection implements ServiceConnection {

    final FPVRecorderService service;

    VendorServiceConnection(FPVRecorderService service) {

        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {

        service.vendorService = ((VendorExtensionManagerService.ServiceBinder) iBinder).getService();

        service.vendorBound = true;

        Log.v(FPVRecorderService.TAG, "Car Frag: connected to VendorExtensionManagerService...");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        service.vendorService = null;

        service.vendorBound = false;

        Log.v(FPVRecorderService.TAG, "disconnected from VendorExtensionManagerService...");
    }
}
