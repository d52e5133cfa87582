/*
 * Runs the service's watchdog on its parser handler when one is set, and does nothing otherwise.
 */
package com.melbevan.performance.android.experience.services.vendorextension;

class PendingSendRunnable implements Runnable
{
  final VendorExtensionManagerService service;

  PendingSendRunnable(VendorExtensionManagerService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    if (null != this.service.parserHandler)
    {
      this.service.runWatchdog(this.service.parserHandler);
    }
  }
}
