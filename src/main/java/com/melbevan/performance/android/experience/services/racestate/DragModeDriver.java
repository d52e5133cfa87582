/*
 * Times one drag run for a given run id. The constructor binds to the vendor extension service and
 * starts a HandlerThread that keeps re-posting DragModeUpdater. On each tick the updater advances
 * state (0 to 1 at once, 1 to 2 when speed reads zero, 2 to 3 when speed passes 10 km/h, 3 to 4 in
 * imperial units after the quarter mile). While running it calls updateTimings, which records each
 * speed or distance milestone the first time it is reached and writes it to RunStatsStore. The
 * package-private fields are shared with DragModeUpdater and DragModeServiceConnection, and stop()
 * has to be called to save max speed, close the store, unbind and end the thread.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;

import com.melbevan.performance.android.experience.geometry.LocationMath;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.RunStatsStore;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;

import java.util.concurrent.atomic.AtomicBoolean;

public class DragModeDriver {
	/**
	 * Held by each updater tick and by stop(), so stop cannot close the store or clear gauges in
	 * the middle of a tick.
	 */
	Object lock = new Object();
	boolean stopped;
	Context context;
	RunStatsStore statsStore;
	int state;
	float speedKph;
	/**
	 * Timestamp of the launch sample. It is the zero point for elapsed and for every timeAtSpeed
	 * call.
	 */
	long startTime2;
	long elapsedStart;
	/**
	 * Set each running tick to (elapsedStart - startTime2) / 1000.
	 */
	long elapsed;
	String elapsedText = "";
	float distanceMeters;
	long lastTickNanos = System.nanoTime();
	private HandlerThread workerThread;
	Handler workerHandler;
	long runId;
	VendorExtensionManagerService vendorService;
	boolean vendorBound;
	/**
	 * startSample is the location where speed first rose from zero, and launchSample is the copy
	 * taken at launch for the distance tests. latestSample is the previous tick's location and
	 * location is the newest fix.
	 */
	LocationDataHolder startSample;
	LocationDataHolder launchSample;
	LocationDataHolder latestSample;
	LocationDataHolder location;
	SpeedDataHolder previousSpeed;
	SpeedDataHolder currentSpeed;
	/**
	 * Highest speed seen, in tenths of km/h since it comes from getSpeedKmphE1; saved as
	 * max_speed_e1.
	 */
	int maxSpeed;
	String distanceText = "0";
	DashboardState gauges;
	DistanceUnits formatter;
	private ServiceConnection serviceConnection;
	private long quarterMileMs;

	/**
	 * Each milestone is stored once. While its flag is false, the matching time field follows
	 * elapsed so a getter shows a running time.
	 */
	private boolean quarterMileDone = false;
	private boolean zeroTo60Done = false;
	private boolean zeroTo100Done = false;
	private boolean zeroTo200Done = false;
	private boolean stop100Done = false;
	private boolean fourHundredDone = false;
	private boolean kph100Done = false;
	private boolean kph200Done = false;
	private boolean kph300Done = false;
	private boolean stop200KphDone = false;
	/**
	 * Set from the worker thread and cleared by the consume methods, so a reader on another thread
	 * sees each event once.
	 */
	private AtomicBoolean zeroTo100Ready = new AtomicBoolean(false);
	private AtomicBoolean zeroTo200Ready = new AtomicBoolean(false);
	private AtomicBoolean quarterMileReady = new AtomicBoolean(false);
	private final int minDelayMs = 0;
	private final int maxDelayMs = 30;
	/**
	 * Delay in ms before the next tick, adjusted by one each tick within 0 to 30 by
	 * DragModeUpdater.
	 */
	int currentDelay = maxDelayMs;
	private long zeroTo60MphMs;
	private long zeroTo100MphMs;
	private long zeroTo200MphMs;
	private long stop100To0Ms;
	private long fourHundredMetersMs;
	private long zeroTo100KphMs;
	private long zeroTo200KphMs;
	private long zeroTo300KphMs;
	private long stop200To0KphMs;
	private final long updateIntervalNanos = 30000000; // 30ms target
	private final Runnable updateRunnable = new DragModeUpdater(this);

	private ServiceConnection createServiceConnection() {
		return new DragModeServiceConnection(this);
	}

	/**
	 * runId is assigned after initialize because initialize resets it to 0. Posting updateRunnable
	 * starts the tick loop, which idles until the service connection supplies vendorService.
	 */
	public DragModeDriver(Context context, long runId) {
		initialize(context);
		

		workerThread = new HandlerThread("TouringModeDriver");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
		
		this.runId = runId;
		workerHandler.post(updateRunnable);
	}

	/**
	 * Calls formatter.formatDistanceLabel, so formatter must already exist; initialize creates it
	 * before calling this.
	 */
	private void resetState() {
		state = 0;
		startTime2 = 0;
		elapsedStart = 0;
		elapsed = 0;
		elapsedText = "00:00.000";
		distanceMeters = 0;
		distanceText = formatter.formatDistanceLabel(distanceMeters);
		maxSpeed = 0;
		startSample = null;
		previousSpeed = null;
		currentSpeed = null;
		latestSample = null;
		location = null;

		quarterMileDone = false;
		zeroTo60Done = false;
		zeroTo100Done = false;
		zeroTo200Done = false;
		stop100Done = false;
		fourHundredDone = false;
		kph100Done = false;
		kph200Done = false;
		kph300Done = false;
		stop200KphDone = false;
	}

	/**
	 * Runs only while state is 3 or 4, after the updater has refreshed speedKph, location and
	 * distance for this tick.
	 */
	final void updateTimings() {
		checkSpeedMilestones();
		checkDistanceMilestones();
	}

	private void checkSpeedMilestones() {
		if (!quarterMileDone) {
			quarterMileMs = elapsed;
			if (LocationMath.isQuarterMileApart(launchSample, location)) {
				// Here latestSample still holds the previous tick's location, because the updater
				// copies location into it only after updateTimings returns.
				quarterMileMs = LocationMath.estimateTimeAtDistance(launchSample, location, latestSample, 402.336f);
				quarterMileDone = true;
				statsStore.updateStat(runId, "drag_1_4_mile_ms", quarterMileMs);
				if (formatter.isImperial()) {
					quarterMileReady.set(true);

					// Only in imperial units does the quarter mile move state to 4 and save max
					// speed at once.
					state = 4;
					statsStore.updateStat(runId, "max_speed_e1", maxSpeed);
				}

			}
		}

		if (!zeroTo60Done) {
			zeroTo60MphMs = elapsed;
			// 96.560394 km/h is 60 mph; the blocks below use 160.93399 for 100 mph and 321.86798
			// for 200 mph. timeAtSpeed gets the launch time with the current and previous speed
			// samples.
			if (speedKph >= 96.560394f) {
				zeroTo60MphMs = LocationMath.timeAtSpeed(startTime2, 96.560394f, currentSpeed, previousSpeed);
				statsStore.updateStat(runId, "drag_0_60_mph_ms", zeroTo60MphMs);
				zeroTo60Done = true;
			}
		}

		if (!zeroTo100Done) {
			zeroTo100MphMs = elapsed;
			if (speedKph >= 160.93399f) {
				zeroTo100MphMs = LocationMath.timeAtSpeed(startTime2, 160.93399f, currentSpeed, previousSpeed);

				zeroTo100Done = true;
				statsStore.updateStat(runId, "drag_0_100_mph_ms", zeroTo100MphMs);
				if (formatter.isImperial()) {
					zeroTo100Ready.set(true);
				}
			}
		}

		if (!zeroTo200Done) {
			zeroTo200MphMs = elapsed;
			if (speedKph >= 321.86798f) {
				zeroTo200MphMs = LocationMath.timeAtSpeed(startTime2, 321.86798f, currentSpeed, previousSpeed);
				zeroTo200Done = true;
				statsStore.updateStat(runId, "drag_0_200_mph_ms", zeroTo200MphMs);
				if (formatter.isImperial()) {
					zeroTo200Ready.set(true);
				}
			}
		}

		if (!stop100Done) {
			stop100To0Ms = elapsed;
			// Because stop100To0Ms keeps tracking elapsed, the stored value is the time from
			// launch to the first zero reading after 100 mph was reached.
			if (zeroTo100Done && speedKph == 0) {
				stop100Done = true;
				statsStore.updateStat(runId, "drag_0_100_0_mph_ms", stop100To0Ms);
			}
		}
	}

	private void checkDistanceMilestones() {
		if (!fourHundredDone) {
			fourHundredMetersMs = elapsed;
			if (LocationMath.isQuarterMileApart(launchSample, location)) {
				fourHundredMetersMs = LocationMath.estimateTimeAtDistance(launchSample, location, latestSample, 402.336f);
				fourHundredDone = true;
				statsStore.updateStat(runId, "drag_400_meters_ms", fourHundredMetersMs);
				// This block runs the same 402.336 m test as the quarter-mile block. isImperial
				// decides which of the two raises quarterMileReady.
				if (!formatter.isImperial()) {
					quarterMileReady.set(true);

				}
			}
		}

		if (!kph100Done) {
			zeroTo100KphMs = elapsed;
			if (speedKph >= 100.0f) {
				zeroTo100KphMs = LocationMath.timeAtSpeed(startTime2, 100.0f, currentSpeed, previousSpeed);
				statsStore.updateStat(runId, "drag_0_100_kph_ms", zeroTo100KphMs);
				kph100Done = true;
			}
		}

		if (!kph200Done) {
			zeroTo200KphMs = elapsed;
			if (speedKph >= 200.0f) {
				zeroTo200KphMs = LocationMath.timeAtSpeed(startTime2, 200.0f, currentSpeed, previousSpeed);
				kph200Done = true;
				statsStore.updateStat(runId, "drag_0_200_kph_ms", zeroTo200KphMs);
				if (!formatter.isImperial()) {
					// In metric units the 200 km/h and 300 km/h marks raise the flags that the 100
					// mph and 200 mph marks raise in imperial units.
					zeroTo100Ready.set(true);
				}
			}
		}

		if (!kph300Done) {
			zeroTo300KphMs = elapsed;
			if (speedKph >= 300.0f) {
				zeroTo300KphMs = LocationMath.timeAtSpeed(startTime2, 300.0f, currentSpeed, previousSpeed);
				kph300Done = true;
				statsStore.updateStat(runId, "drag_0_300_kph_ms", zeroTo300KphMs);
				if (!formatter.isImperial()) {
					zeroTo200Ready.set(true);
				}
			}
		}

		if (!stop200KphDone) {
			stop200To0KphMs = elapsed;
			if (kph200Done && speedKph == 0.0f) {
				stop200KphDone = true;
				statsStore.updateStat(runId, "drag_0_200_0_kph_ms", stop200To0KphMs);
			}
		}


	}

	/**
	 * gauges and formatter are created before resetState, which needs formatter. bindService
	 * returns before the connection callback, so vendorService stays null for the first ticks.
	 */
	private synchronized void initialize(Context context) {
		this.context = context;
		this.stopped = false;
		this.runId = 0;

		this.vendorBound = false;
		this.gauges = new DashboardState(context);
		this.formatter = new DistanceUnits(context);
		resetState();
		RunStatsStore store = new RunStatsStore(this.context);
		store.open();
		this.statsStore = store;
		this.serviceConnection = createServiceConnection();
		// BIND_AUTO_CREATE creates the vendor service if it is not already running.
		this.context.bindService(new Intent(this.context, VendorExtensionManagerService.class),  this.serviceConnection, Context.BIND_AUTO_CREATE);
		this.zeroTo100Ready.set(false);
		this.zeroTo200Ready.set(false);
		this.quarterMileReady.set(false);
	}

	public void unbindVendorService () {
		// vendorBound is set only by the connection callback, so if the service never connected
		// nothing is unbound.
		if (this.vendorBound) {
			this.context.unbindService(this.serviceConnection);
		}
	}

	public void stop() {
		synchronized(this.lock) {
			if (this.statsStore != null) {
				this.statsStore.updateStat(this.runId, "max_speed_e1", maxSpeed);
				this.statsStore.close();
			}
			// stopped is set under the lock, so a tick that takes the lock after this returns
			// before it re-posts itself, which ends the loop.
			this.stopped = true;
			if (this.workerHandler != null) {
				this.workerHandler.removeCallbacksAndMessages(this.updateRunnable);
			}
			this.gauges = null;
			this.unbindVendorService();
			this.workerHandler = null;
			if (this.workerThread != null) {
				this.workerThread.quit();
				this.workerThread = null;
			}
			this.context = null;
			this.statsStore = null;
			this.zeroTo100Ready.set(false);
			this.zeroTo200Ready.set(false);
			this.quarterMileReady.set(false);
			
		}

	}

	public boolean consumeQuarterMileReady() {
		// getAndSet(false) reports true at most once per raise, e.g. two calls after the quarter
		// mile give true then false.
		return quarterMileReady.getAndSet(false);
	}

	public boolean consumeZeroTo100Ready() {
		return zeroTo100Ready.getAndSet(false);
	}

	public boolean consumeZeroTo200Ready() {
		return zeroTo200Ready.getAndSet(false);
	}

	public int getState() {
		return state;
	}



	public float getDistanceMeters() {
		return distanceMeters;
	}

	@Override
	protected void finalize() throws Throwable {
		// Guards against a second stop() if the owner already stopped the driver.
		if (!this.stopped) {
			this.stop();
		}
		super.finalize();
	}

	public String getDistanceText() {
		return distanceText;
	}

	public String getElapsedText() {
		return elapsedText;
	}

	public long getStop100To0Ms() {
		return stop100To0Ms;
	}

	public long getZeroTo100KphMs() {
		return zeroTo100KphMs;
	}

	public long getZeroTo100MphMs() {
		return zeroTo100MphMs;
	}

	public long getStop200To0KphMs() {
		return stop200To0KphMs;
	}

	public long getZeroTo200KphMs() {
		return zeroTo200KphMs;
	}

	public long getZeroTo60MphMs() {
		return zeroTo60MphMs;
	}

	public long getQuarterMileMs() {
		// The quarter-mile time is kept in quarterMileMs.
		return quarterMileMs;
	}

	public long getFourHundredMetersMs() {
		return fourHundredMetersMs;
	}

	public DashboardState getGauges() {
		return gauges;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	/* ===== Milestone booleans and getters ===== */

	public boolean isFourHundredDone() {
		return fourHundredDone;
	}

	public boolean isQuarterMileDone() {
		return quarterMileDone;
	}

	public boolean isKph100Done() {
		return kph100Done;
	}

	public boolean isZeroTo100Done() {
		return zeroTo100Done;
	}

	public boolean isStop100Done() {
		return stop100Done;
	}

	public boolean isZeroTo60Done() {
		return zeroTo60Done;
	}

	public boolean isKph200Done() {
		return kph200Done;
	}

	public boolean isStop200Done() {
		return stop200KphDone;
	}
}
