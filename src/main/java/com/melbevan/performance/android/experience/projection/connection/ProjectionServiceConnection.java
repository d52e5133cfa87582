/*
 * Completes the bind to `VendorExtensionManagerService` by writing the service, a bound flag and a
 * listener into the activity's fields. Any service listeners are notified, and a
 * `VendorConnectionListener` is registered so car connection events can change screens. Disconnect
 * clears the service and the flag.
 */
package com.melbevan.performance.android.experience.projection.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class ProjectionServiceConnection implements ServiceConnection {
  final ProjectionActivity activity;

  ProjectionServiceConnection(ProjectionActivity activity) {
    this.activity = activity;
  }

  /**
   * Handle service object returned from binding
   *
   * @param className - name of the class that the service is bound to
   * @param iBinder   - IBinder of the service
   */
  @Override
  public void onServiceConnected(ComponentName className, IBinder iBinder) {

    // The cast requires a binder returned by `VendorExtensionManagerService`; any other binder
    // throws `ClassCastException`.
    VendorExtensionManagerService.ServiceBinder binder = (VendorExtensionManagerService.ServiceBinder) iBinder;

    activity.vendorService = binder.getService();
    if (activity.serviceListeners != null) {
      activity.notifyVendorServiceBound(activity.vendorService);
    }

    activity.vendorBound = true;

    // The listener is stored on the activity next to the service it is registered with.
    activity.vendorCallback = new VendorConnectionListener(this);
    activity.vendorService.addListener(activity.vendorCallback);

    Log.v("ProjectionActivity", "Car Frag: connected to VendorExtensionManagerService...");
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    activity.vendorService = null;
    activity.vendorBound = false;

    Log.v("ProjectionActivity", "disconnected from VendorExtensionManagerService...");
  }
}
