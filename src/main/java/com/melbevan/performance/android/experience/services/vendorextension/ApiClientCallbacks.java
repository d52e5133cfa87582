package com.melbevan.performance.android.experience.services.vendorextension;

import car.api.client.AccelPedalRecord;
import car.api.client.ConnectionCallbacks;

import android.util.Log;

class ApiClientCallbacks extends ConnectionCallbacks
{
  final CarVendorExtensionConnector connector;

  ApiClientCallbacks(CarVendorExtensionConnector connector) {
    this.connector = connector;
  }

  @Override
  public void onConnected(AccelPedalRecord apiClient) {
    Log.v(CarVendorExtensionConnector.TAG, "CarApiClient connected");
    // connect first releases any earlier manager, so a reconnect sends goodbye before the new
    // hello.
    this.connector.connect();
  }

  @Override
  public void onDisconnected(AccelPedalRecord apiClient) {
    Log.d(CarVendorExtensionConnector.TAG, "CarApiClient disconnected");
    if (null != this.connector.callback)
    {
      this.connector.callback.onConnectionFailed();
    }
    // The listener hears of the failure before the manager is released and goodbye is sent.
    this.connector.releaseManager();
  }
}
