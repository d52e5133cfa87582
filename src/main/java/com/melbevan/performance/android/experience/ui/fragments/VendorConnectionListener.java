/*
 * Turns vendor-extension service status callbacks into a verbose log line tagged
 * SensorDataFragment plus a toast. owner.owner is the SensorDataFragment held by the
 * VendorServiceConnection that creates this listener, and its context is used to show each toast.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.util.Log;
import android.widget.Toast;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class VendorConnectionListener implements VendorExtensionManagerService.Listener {
    final VendorServiceConnection owner;
    VendorConnectionListener(VendorServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onWaitingForApiClient() {
        Log.v("SensorDataFragment", "onConnectionDelayed");
        // Only the waiting notice is short; the other four callbacks use Toast.LENGTH_LONG.
        Toast.makeText(owner.owner.getContext(), R.string.snackbar_vend_ex_waiting, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onCarNotSupported() {
        Log.v("SensorDataFragment", "carNotSupported");
        Toast.makeText(owner.owner.getContext(), R.string.snackbar_vend_ex_carnotsupported, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onDisconnected() {
        Log.v("SensorDataFragment", "onDisconnected");
        Toast.makeText(owner.owner.getContext(), R.string.snackbar_vend_ex_disconnected, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onCarNotConnected() {
        Log.v("SensorDataFragment", "carNotConnected");
        Toast.makeText(owner.owner.getContext(), R.string.snackbar_vend_ex_carnotconnected, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onConnectionFailed() {
        Log.v("SensorDataFragment", "onConnectionFailed");
        // This message is a literal string, unlike the resource ids the other callbacks use.
        Toast.makeText(owner.owner.getContext(), "Connection failed!...", Toast.LENGTH_LONG)
                .show();
    }
}
