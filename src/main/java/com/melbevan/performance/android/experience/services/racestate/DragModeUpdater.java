/*
 * Runs one drag-mode tick and re-posts itself on the driver's worker handler. Under driver.lock it
 * refreshes gauges from the vendor service, caches speed and location, and advances the driver's
 * state machine. At launch it writes the run row and start time, and while running it updates
 * distance, max speed and elapsed time, then calls updateTimings. After the lock is released it
 * adjusts the delay and schedules the next tick.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.database.Cursor;

import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;
import com.melbevan.performance.android.experience.util.DisplayFormatter;
import com.google.maps.android.SphericalUtil;

class DragModeUpdater implements Runnable {
	final DragModeDriver driver;

	DragModeUpdater(DragModeDriver driver) {
		this.driver = driver;
	}

	@Override
	public void run() {
		synchronized (driver.lock) {
			// After stop() this returns before the re-post below, so the loop ends.
			if (driver.stopped) {
				return;
			}

			if (driver.vendorService != null) {
				SpeedDataHolder speedModel;


				driver.gauges.updateFromVendor(driver.vendorService);

				speedModel = driver.gauges.getSpeedModel();
				// The speed holder from the gauges is compared by equals, and speedKph is
				// recomputed only for a new reading.
				if (!speedModel.equals(driver.currentSpeed)) {
					driver.currentSpeed = speedModel;
					// cache kph after speed update
					driver.speedKph = driver.currentSpeed.getSpeedKmphE1() / (float)10.0;
				}

				LocationDataHolder sample = driver.vendorService.getLocationHolder();
				if (sample != null && !sample.equals(driver.location)) {
					driver.location = sample;
				}
				
				switch (driver.state) {
					case 1:
						// Waits for a zero speed reading, so a run is only armed from standstill.
						if (driver.speedKph == 0.0f) {
							driver.state = 2;
						}
						break;

					case 2:
						// Launch threshold of 10 km/h. The run's start time comes from column 5 of
						// the run row, and the stats row is inserted with zero placeholders before
						// any milestone is updated.
						if (driver.speedKph > (float)10.0) {
							RunDbAdapter adapter = new RunDbAdapter(driver.context);
							adapter.open();
							Cursor cursor = adapter.queryRunById(driver.runId);
							long startTime = cursor.getLong(5);
							adapter.close();

							driver.statsStore.insertRun(driver.runId, startTime, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
									0L, 0L);
							// If no roll-off sample was caught, the previous tick's location is
							// used as the start point.
							if (driver.startSample == null) {
								driver.startSample = driver.latestSample;
							}
							driver.startTime2 = driver.startSample.getTimestamp();
							driver.statsStore.updateStat(driver.runId, "drag_start_time", driver.startTime2);
							driver.elapsedStart = driver.startTime2;
							driver.launchSample = driver.startSample;
							driver.state = 3;
							driver.distanceMeters = 0.0f;
						} else if (driver.previousSpeed.getSpeedKmphE1() == 0 && driver.speedKph > (float)0.0) {
							driver.startSample = driver.location;
						}

						break;

					case 3:
					case 4:
						// The current accelerometer timestamp is the clock for elapsed time in the
						// running states.
						driver.elapsedStart = driver.vendorService.getAccelerometerStore().getTimestamp();
	

		
						// Straight-line distance from the start sample. Math.max keeps the shown
						// distance from shrinking when a fix moves back.
						driver.distanceMeters = Math.max(driver.distanceMeters, (float)SphericalUtil.computeDistanceBetween(driver.startSample.toLatLng(), driver.location.toLatLng()));

						driver.distanceText = driver.formatter.formatDistanceLabel(driver.distanceMeters);
		
						driver.maxSpeed = Math.max(driver.maxSpeed, driver.currentSpeed.getSpeedKmphE1());

						driver.elapsed = (driver.elapsedStart - driver.startTime2) / (long)1000;

						driver.elapsedText = DisplayFormatter.formatLapTime(driver.elapsed, false);
		
						driver.updateTimings();

						break;

					default:
						// Any other state, including 0 after reset, moves to waiting for
						// standstill.
						driver.state = 1;
				}

				// Saved after the switch so the next tick, and updateTimings in this one, see
				// these as the previous values.
				driver.latestSample = driver.location;
				driver.previousSpeed = driver.currentSpeed;
			}
		}

		long now = System.nanoTime();
		// A gap of at least 30 ms since the last tick lowers the delay by one, down to 0; a
		// shorter gap raises it by one, up to 30. E.g. a 35 ms gap with delay 30 gives 29.
		driver.currentDelay = (now - driver.lastTickNanos) >= 30000000L ? Math.max(0, driver.currentDelay - 1) : Math.min(30, driver.currentDelay + 1);
		driver.workerHandler.postDelayed(this, driver.currentDelay);
		driver.lastTickNanos = now;
	}
}
