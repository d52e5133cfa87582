/*
 * Bound and started service that owns at most one drag, touring and track driver. onStartCommand
 * forwards each intent to a handler on its own HandlerThread, where handleIntent starts or stops
 * the driver named by the action for the run id in the intent. Clients reach the drivers through
 * the binder's getService and the getters. onDestroy stops any live drivers and quits the thread.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class RaceStateService extends Service {
	private final IBinder binder = new RaceStateBinder();
	private TrackModeDriver trackDriver;
	private TouringModeDriver touringDriver;
	private DragModeDriver dragDriver;
	private volatile Looper looper;
	private volatile RaceStateHandler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		HandlerThread thread = new HandlerThread("RaceStateServiceHandler");
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		looper = thread.getLooper();
		// Intents are processed one at a time on this thread, so driver creation and stop do not
		// run on the main thread.
		handler = new RaceStateHandler(looper);
	}

	@Override
	public void onDestroy() {
		if (trackDriver != null) {
			trackDriver.stop();
			trackDriver = null;
		}
		if (touringDriver != null) {
			touringDriver.stop();
			touringDriver = null;
		}
		if (dragDriver != null) {
			dragDriver.stop();
			dragDriver = null;
		}
		looper.quit();
		looper = null;
		handler = null;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.v("RaceStateService", "REBIND");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate has already set handler; startId travels with the message but handleIntent
		// reads only the intent.
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		handler.sendMessage(msg);
		// START_STICKY lets the system restart the service with a null intent, which handleIntent
		// ignores.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		Log.d("RaceStateService", "All clients unbound...");
		// The service stops once all clients unbind. Returning true makes later binds go to
		// onRebind.
		stopSelf();
		return true;
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final long runId = intent.getLongExtra("arg_run_id", -1);
		// A missing arg_run_id reads as -1, so intents without a positive run id are ignored.
		if (runId <= 0) {
			return;
		}

		switch (intent.getAction()) {

			case "action_touring_follower_start":
				// A start action stops any driver of the same mode first, so its thread and store
				// are released before the replacement is created.
				if (touringDriver != null) {
					touringDriver.stop();
				}
				touringDriver = new TouringModeDriver(this, runId);
				break;

			case "action_touring_follower_stop":
				if (touringDriver != null) {
					touringDriver.stop();
					touringDriver = null;
				}
				break;

			case "action_track_follower_start":
				long trackId = intent.getLongExtra("arg_track_id", -1);
				if (trackDriver != null) {
					trackDriver.stop();
				}
				trackDriver = new TrackModeDriver(this, runId, trackId);
				break;

			case "action_track_follower_stop":
				if (trackDriver != null) {
					trackDriver.stop();
					trackDriver = null;
				}
				break;

			case "action_drag_follower_start":
				if (dragDriver != null) {
					dragDriver.stop();
				}
				dragDriver = new DragModeDriver(this, runId);
				break;

			case "action_drag_follower_stop":
				if (dragDriver != null) {
					dragDriver.stop();
					dragDriver = null;
				}
				break;

			case "action_noop":
				// Ignore...
				break;

		}
	}

	public class RaceStateBinder extends Binder {
		/**
		 * Lets a client bound in the same process call the service's getters directly.
		 */
		public RaceStateService getService() {
			return RaceStateService.this;
		}
	}

	public DragModeDriver getDragDriver() {
		return dragDriver;
	}

	public TouringModeDriver getTouringDriver() {
		return touringDriver;
	}

	public TrackModeDriver getTrackDriver() {
		return trackDriver;
	}

	private final class RaceStateHandler extends Handler {
		public RaceStateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			handleIntent((Intent) msg.obj);
		}
	}
}
