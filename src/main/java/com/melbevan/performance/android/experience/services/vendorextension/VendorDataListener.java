package com.melbevan.performance.android.experience.services.vendorextension;

import com.google.android.apps.auto.sdk.service.vec.CarVendorExtensionManager;

/**
 * Forwards raw bytes from the vendor extension manager, unchanged, to the connector's
 * ConnectionListener.
 */
class VendorDataListener implements CarVendorExtensionManager.CarVendorExtensionListener
{
  final CarVendorExtensionConnector connector;

  /**
   * VendorDataListener constructor
   * @param connector instance of CarVendorExtensionConnector
   */
  VendorDataListener(CarVendorExtensionConnector connector) {
    this.connector = connector;
  }

  /**
   * Called when new vendor data is received from the car. This informs
   * the connector that data has been received, via the #ConnectionListener#onData method.
   * @param carVendorExtensionManager instance of CarVendorExtensionManager
   * @param bytes array of byte data received in the form of bytes
   */
  @Override
  public void onData(CarVendorExtensionManager carVendorExtensionManager, byte[] bytes) {
    // The connector's callback must be non-null whenever data can arrive.
    this.connector.callback.onData(bytes);
  }
}
