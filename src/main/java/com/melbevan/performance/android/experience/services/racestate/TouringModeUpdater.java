/*
 * Runs one touring-mode tick on the driver's worker handler under driver.lock. It advances
 * distance and feeds new fixes to the track renderer, advances the lap clock from accelerometer
 * timestamps, pushes elapsed time and vendor readings into raceState, then re-posts itself with an
 * adjusted delay.
 */
package com.melbevan.performance.android.experience.services.racestate;

import com.melbevan.performance.android.experience.storage.AccelerometerData;

class TouringModeUpdater implements Runnable {
	final TouringModeDriver driver;

	TouringModeUpdater(TouringModeDriver driver) {
		this.driver = driver;
	}

	@Override
	public void run() {
		synchronized (driver.lock) {
			if (driver.stopped) {
				return;
			}
			if (driver.vendorService != null) {
				AccelerometerData accel;

				// When updateDistance reports true, the latest location is added to the track
				// drawing and the distance text is refreshed.
				if (driver.updateDistance()) {
					if (driver.trackRenderer != null && driver.lastLocation != null) {
						driver.trackRenderer.setCurrentSample(driver.lastLocation);
						driver.trackRenderer.addFix(driver.lastLocation.toPoint());
					}

					driver.distanceText = driver.distanceFormatter.formatDistanceValue((float) driver.getTotalDistance());
				}

				accel = driver.vendorService.getAccelerometerStore();
				// A new accelerometer holder, compared by reference, sets the time from its
				// timestamp. Otherwise time advances by a fixed 32000 so the clock keeps moving
				// between readings.
				if (accel != null
						&&  accel != driver.lapState) {
					driver.lapState = accel;
					driver.setCurrentTime(driver.lapState.getTimestamp());
				} else {
					driver.setCurrentTime(driver.currentTime + (long)32000);
				}

				driver.raceState.setElapsedTime(driver.elapsedTime / 1000);
				driver.raceState.updateFromVendor(driver.vendorService);
			}
			long now = System.nanoTime();
			// Same scheme as the drag updater with a 32 ms threshold and a 0 to 32 ms delay range.
			// Unlike there, the re-post happens inside the lock.
			int delay = (now - driver.startNanos >= (long)32000000) ? Math.max(0, driver.currentDelay - 1) : Math.min(32, driver.currentDelay + 1);
			driver.currentDelay = delay;

			driver.workerHandler.postDelayed(this, delay);

			driver.startNanos = now;
		}
	}
}
