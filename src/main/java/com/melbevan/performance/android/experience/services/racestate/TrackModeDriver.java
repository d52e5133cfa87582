/*
 * Runs track-mode timing on a worker thread. The constructor binds to the vendor service, starts a
 * HandlerThread and posts a DriverUpdateRunnable. Each tick, that runnable picks up new location
 * and accelerometer samples, advances lap timing, the gap and the current time, and pushes samples
 * to the dashboard state and the track recorder. A LapCalculationEngine is rebuilt once both the
 * run id and the track id are positive; it calls back through the LapListener methods, which write
 * laps to the database and restart the GapCalculationEngine. The tick runnable object doubles as
 * the lock for stop(), so a tick's work and teardown never run at the same time, while the setters
 * synchronize on the driver itself.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.melbevan.performance.android.experience.geo.GapCalculationEngine;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine;
import com.melbevan.performance.android.experience.geo.LapCalculationEngine.LapListener;
import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.LapDataDbAdapter;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;

/**
 * TrackModeDriver provides gap and lap state of the car as it drives around the track.
 */
public class TrackModeDriver implements LapListener {
  /**
   * Tick delay that each tick adjusts, kept between 0 and 32 ms.
   */
  int currentDelay;
  Context context;
  long currentTime;
  /**
   * Always currentTime minus offsetTime. The tick divides it by 1000 before handing it to the
   * dashboard state.
   */
  long elapsedTime;
  /**
   * nanoTime of the previous tick. It is seeded in the constructor, so the first tick measures its
   * gap from construction.
   */
  long lastTickNanos;
  private final int minDelayMs =0;
  private final int maxDelayMs=32;
  /**
   * 32 ms expressed in nanoseconds, which is 32000000.
   */
  private final long slowThresholdNanos =  maxDelayMs * 1000000L;
  private final long tickIntervalNanos = maxDelayMs*1000;
  private long offsetTime;
  private long lapStartTime;
  long trackId;
  private long runId;
  private ServiceConnection serviceConnection;
  VendorExtensionManagerService vendorService;

  GeneratedTrackView trackView;
  boolean serviceBound;
  boolean stopped;
  DashboardState stateHolder;
  /**
   * Posted on the worker handler, and also used as the monitor that stop() and each tick share.
   */
  final Runnable tickRunnable;
  private HandlerThread workerThread;
  Handler workerHandler;

  GapCalculationEngine trackSession;
  /**
   * Starts as an empty holder rather than null, so hasNewLocation can call equals without a null
   * check.
   */
  LocationDataHolder lastLocation = new LocationDataHolder();

  /**
   * Last accelerometer store object seen. The tick compares against it by reference to decide
   * whether time advanced.
   */
  AccelerometerData lapState = new AccelerometerData();
  TrackRecorder trackController;

  /* Lap Timing */
  /** ui listener whose methods are invoked when a lap is started or completed */
  private LapListener lapListener;

  /** current lap number*/
  private int currentLap;
  /** time last passed through the lap timer */
  long lastSyncTime;
  /** last lap time */
  private long lastLapDuration =0;
  /** lap time writer */
  private LapDataDbAdapter lapWriter;
  /** determines lap data for the current run and track */
  LapCalculationEngine lapTimer;

  /**
   * setTrackId runs before setRunId, so trackSession exists before any lap callback reaches
   * updateTimes. Both setters call rebuildLapTimer, so the timer is built as soon as both ids are
   * positive.
   */
  public TrackModeDriver(Context context, long runId, long trackId) {
    currentDelay = maxDelayMs;
    lastTickNanos = System.nanoTime();
    tickRunnable = new DriverUpdateRunnable(this);
    initialize(context);
    workerThread = new HandlerThread("TrackModeDriver");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    setTrackId(trackId);
    setRunId(runId);
    workerHandler.post(tickRunnable);
  }
  /**
   * Opens the lap writer here; stop() is the only place that closes it.
   */
  private void initialize(Context context) {
    this.context  = context;
    stopped = false;

    // Set up lap timing prop's
    currentLap =0;
    lapListener = null;
    offsetTime = 0;

    lapStartTime=0;
    elapsedTime =0;

    trackView = null;

    currentTime=0;
    runId =0;
    trackId=0;

    stateHolder = new DashboardState(this.context);

    LapDataDbAdapter ldda = new LapDataDbAdapter(this.context);
    // setup db for writing
    ldda.open();
    this.lapWriter = ldda;


    serviceBound = false;
    serviceConnection = createConnection();
    context.bindService(new Intent(context, VendorExtensionManagerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Example: with offsetTime 1000000, a time of 3500000 gives elapsedTime 2500000, which the tick
   * reports as 2500.
   */
  final synchronized void setCurrentTime(long time) {
    this.currentTime = time;

    this.elapsedTime = currentTime - offsetTime;
  }




  private ServiceConnection createConnection() {
    return new TrackServiceConnection(this);
  }
  /**
   * Does nothing until both ids are positive. Any previous timer is closed first. processTrack(0)
   * runs before setListener, so that initial pass cannot reach this driver's callbacks, and
   * currentLap is read from its result.
   */
  private synchronized void rebuildLapTimer(){
    if(runId >0 && trackId>0) {
      if (lapTimer != null) lapTimer.close();
      lapTimer = new LapCalculationEngine(context, runId, null, trackId);

      lapTimer.useStore();

      lapTimer.processTrack(0);
      currentLap = lapTimer.getCurrentLap();

      lapTimer.setListener(this);
    }
  }
  /**
   * A null sample, or one equal to lastLocation, returns false and keeps the previous location.
   */
  final boolean hasNewLocation() {
    boolean hasNewLocation = false;


    if (vendorService != null) {
      LocationDataHolder newLocation = vendorService.getLocationHolder();


      if(newLocation != null
          && !lastLocation.equals(newLocation)) {
        lastLocation = newLocation;
        hasNewLocation = true;
      }
    }

    return hasNewLocation;
  }

  /**
   * unbindService still uses the context, so it runs before the context is cleared. The lap timer
   * is closed before the lap writer it reports into.
   */
  public void stop() {

    synchronized (this.tickRunnable) {
      stopped = true;


      if (trackSession != null) {
        trackSession.release();
        trackSession = null;
      }
      if (lapTimer != null) {
        lapTimer.close();
        lapTimer = null;
      }

      stateHolder = null;

      if (trackController != null) {
        trackController.reset();
        if(trackView !=null) trackView.flipBuffers(false);
        trackController = null;

      }
      trackView = null;
      unbindService();

      workerHandler = null;
      if (workerThread != null) {
        workerThread.quit();
        workerThread = null;
      }
      if (lapWriter != null) {
        lapWriter.close();
        lapWriter = null;
      }

      context = null;

    }
  }
// implements lap listener Callback
  /** updates lap number and start time, notifies the listener and restarts the track session*/
  @Override
  public void onLapStarted(int lap, long time) {
    // updateTimes then moves the current time to the lap start and restarts the gap session from
    // there.
    currentLap = lap;
    lapStartTime = time;
    if(lapListener !=null) lapListener.onLapStarted(lap, time);
    updateTimes(lapStartTime);
  }
  /**
   * Ids of 0 or less are ignored. The zero-elapsed offset comes from the stored run start time, or
   * else from the current accelerometer timestamp, or else 0. The lap timer is rebuilt afterwards.
   */
  public synchronized void setRunId(long runId) {

    if (runId >0) {
      this.runId = runId;
      RunDbAdapter dba = new RunDbAdapter(context);
      dba.open();
      RunHolder holder = RunHolder.fromCursor(dba.queryRunByIdNoImage(this.runId));
      dba.close();
      Long startTime = holder.loadStartTimeMicros(context);
      if(startTime !=null){
        setOffsetTime(startTime);
      }else {
        if (vendorService != null) {
          long aTime = vendorService.getAccelerometerStore().getTimestamp();
          setOffsetTime(aTime);
        }else{
          setOffsetTime(0);
        }

      }
      rebuildLapTimer();
    }
  }

  /** sets the listener whose methods are invoked when a new lap is created */
  public void setLapListener(LapListener lapListener) {
    this.lapListener = lapListener;
  }
  public void setTrackView(GeneratedTrackView trackView) {
    if (this.trackView!=trackView){
      this.trackView = trackView;
      this.trackView.addOnLayoutChangeListener(new TrackLayoutListener(this) );
    }
  }
/** returns the current track session*/
  public synchronized GapCalculationEngine getTrackSession() {
    return trackSession;
  }

  public  void setOffsetTime(long time) {
    // This is the time corresponding to 0 elapsed time.
    this.offsetTime = time;
    this.elapsedTime = currentTime - offsetTime;

  }

  public DashboardState getStateHolder() {
    return stateHolder;
  }

  /** writes the most recent lap data to the database*/
  @Override
  public void onLapCompleted(long time) {
    // Lap 0 is never written. The value of time is kept as lastLapDuration, and the clock is then
    // reset to the lap start.
    if (currentLap > 0) {
      lapWriter.upsertLap(runId,trackId, currentLap, lapStartTime, time);
      Log.v("TrackModeDriver", "updated lap: " + currentLap + " run: "  + runId + " track: " + trackId + " lapDur: " + time);
    }
    lastLapDuration = time;
    this.updateTimes(lapStartTime);

    if(lapListener !=null) lapListener.onLapCompleted(time);
  }


  /** returns the lap timer*/
  public synchronized LapCalculationEngine getLapTimer() {
    return lapTimer;
  }

  /**
   * Passing the same positive id returns early, so the existing gap session and lap timer stay as
   * they are. A new id releases the old session, starts a new one at time 0 and rebuilds the lap
   * timer.
   */
  public synchronized void setTrackId(long trackId) {
    if (trackId>0) {
      if(trackId == this.trackId) return;
      this.trackId = trackId;
      if (trackSession !=null){
        trackSession.release();
        trackSession = null;
      }
      trackSession = new GapCalculationEngine(context, trackId);
      trackSession.init();
      updateTimes(0);
      rebuildLapTimer();
    }
  }
  /** returns duration of the most recently completed last lap*/
  public long getLastLapDuration(){
    return lastLapDuration;
  }


  /**
   * notify various objects of the passage of time
   */
  public synchronized void updateTimes(long time){
    setCurrentTime(time);
    trackSession.restart(time);
  }

  /**
   * The bound flag guards the call, because unbinding a connection that is not bound throws
   * IllegalArgumentException.
   */
  public void unbindService() {
    if (serviceBound) {
      this.context.unbindService(serviceConnection);
    }

  }

  /**
   * Runs stop() if the driver is collected while still running.
   */
  @Override
  protected void finalize() throws Throwable {
    if (!stopped) stop();
    super.finalize();
  }
}
