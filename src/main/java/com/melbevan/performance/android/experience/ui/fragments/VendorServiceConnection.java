/*
 * Links Android service binding to SensorDataFragment. On connect it stores the
 * VendorExtensionManagerService, sets vendorBound and starts the connection; on disconnect it
 * clears both the service and the flag.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class VendorServiceConnection implements ServiceConnection {
    final SensorDataFragment owner;
    VendorServiceConnection(SensorDataFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        owner.vendorService = ((VendorExtensionManagerService.ServiceBinder) binder).getService();
        owner.vendorBound = true;
        // The listener is registered before startWatchdogAndConnect, so status callbacks from that
        // attempt have a receiver.
        owner.vendorListener = new VendorConnectionListener(this);
        owner.vendorService.addListener(owner.vendorListener);
        owner.vendorService.startWatchdogAndConnect();
        // refreshTask is posted to the fragment's handler rather than run inline here.
        owner.handler.post(owner.refreshTask);
        Log.v("SensorDataFragment", "Car Frag: connected to VendorExtensionManagerService...");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drop the reference to the service
        owner.vendorService = null;
        // A false vendorBound, together with the null service, marks the service as gone for the
        // fragment.
        owner.vendorBound = false;
        Log.v("SensorDataFragment", "disconnected from VendorExtensionManagerService...");
    }
}
