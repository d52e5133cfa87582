/*
 * Connection callbacks for the vendor extension service. They hand the bound service to
 * DragModeDriver, whose updater starts its work once vendorService is non-null and idles again
 * when it is cleared.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class DragModeServiceConnection implements ServiceConnection {
	final DragModeDriver driver;

	DragModeServiceConnection(DragModeDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes an in-process binder of VendorExtensionManagerService.ServiceBinder.
		driver.vendorService = ((VendorExtensionManagerService.ServiceBinder) service).getService();
		driver.vendorBound = true;
		Log.v("DragModeDriver", "Car Frag: connected to VendorExtensionManagerService...");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		driver.vendorService = null;
		// With vendorBound false, DragModeDriver.stop will not call unbindService.
		driver.vendorBound = false;
		Log.v("DragModeDriver", "disconnected from VendorExtensionManagerService...");
	}
}
