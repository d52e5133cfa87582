/*
 * Connection callbacks for the vendor extension service used by TouringModeDriver. On connect they
 * hand over the service, start the lap clock from the accelerometer timestamp and zero the
 * distance; on disconnect they clear the service so the updater idles.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;

class TouringServiceConnection implements ServiceConnection {
	final TouringModeDriver driver;

	TouringServiceConnection(TouringModeDriver driver) {
		this.driver = driver;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		driver.vendorService = ((VendorExtensionManagerService.ServiceBinder) service).getService();
		driver.bound = true;
		// getAccelerometerStore() is used without a null check here, so the store has to exist
		// when the service connects.
		driver.setLapStartTime(driver.vendorService.getAccelerometerStore().getTimestamp());
		driver.updateDistance();
		// Set after updateDistance, so the distance count starts from zero whatever that call
		// changed.
		driver.totalDistance = 0.0;
		Log.v("TouringModeDriver", "Car Frag: connected to VendorExtensionManagerService...");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		driver.vendorService = null;
		// bound false tells the driver there is no live binding to release.
		driver.bound = false;
		Log.v("TouringModeDriver", "disconnected from VendorExtensionManagerService...");
	}
}
