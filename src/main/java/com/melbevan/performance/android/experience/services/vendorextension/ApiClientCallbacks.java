/*
 * Relays car connection events to its connector. On connect it asks the connector to open the
 * vendor extension manager. On disconnect it reports a failed connection to the listener, if one
 * is set, and then releases the manager.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

import android.support.car.Car;
import android.support.car.CarConnectionCallback;

import android.util.Log;

class ApiClientCallbacks extends CarConnectionCallback
{
  final CarVendorExtensionConnector connector;

  ApiClientCallbacks(CarVendorExtensionConnector connector) {
    this.connector = connector;
  }

  @Override
  public void onConnected(Car apiClient) {
    Log.v(CarVendorExtensionConnector.TAG, "CarApiClient connected");
    this.connector.connect();
  }

  @Override
  public void onDisconnected(Car apiClient) {
    Log.d(CarVendorExtensionConnector.TAG, "CarApiClient disconnected");
    if (null != this.connector.callback)
    {
      this.connector.callback.onConnectionFailed();
    }
    this.connector.releaseManager();
  }
}
