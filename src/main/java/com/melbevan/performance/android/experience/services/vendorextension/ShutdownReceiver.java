/*
 * Turns any received broadcast into a stop request for VendorExtensionManagerService. It sends the
 * service an intent with the ACTION_STOP_VENDOR action instead of calling into the service
 * directly.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melbevan.performance.android.experience.services.RunLauncher;

/**
 * On shutdown or loss of external power, asks the service to stop recording, so the buffered
 * samples are flushed to the run database and the follower is stopped.
 */
class ShutdownReceiver extends BroadcastReceiver {
    /**
     * Serves both as the Context that sends the stop intent and as the component class the intent
     * targets.
     */
    final VendorExtensionManagerService service;

    ShutdownReceiver(VendorExtensionManagerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The stop is queued like any other stop request, so it runs on the handler thread after
        // the intents already queued there.
        service.startService(new Intent(service, VendorExtensionManagerService.class)
                .setAction(RunLauncher.ACTION_STOP_VENDOR));
    }
}
