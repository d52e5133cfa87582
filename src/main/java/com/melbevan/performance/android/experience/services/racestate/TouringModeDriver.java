/*
 * Keeps a running great-circle distance between successive vendor location samples, and a current
 * time and an elapsed time measured from a lap start time taken from a stored run record. The
 * constructor binds to VendorExtensionManagerService, starts a dedicated HandlerThread and posts a
 * tick runnable on it. Both the tick runnable and the service connection are handed this driver,
 * so they work through its package-visible fields. stop() tears down the renderer, the view, the
 * service binding and the worker thread, and finalize() calls it if that has not happened yet.
 */
package com.melbevan.performance.android.experience.services.racestate;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;

import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.LocationDataHolder;
import com.melbevan.performance.android.experience.storage.RunDbAdapter;
import com.melbevan.performance.android.experience.storage.RunHolder;
import com.melbevan.performance.android.experience.services.vendorextension.VendorExtensionManagerService;
import com.melbevan.performance.android.experience.ui.tracks.GeneratedTrackView;
import com.melbevan.performance.android.experience.ui.tracks.TrackRecorder;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;
import com.google.maps.android.SphericalUtil;

/**
 * TouringModeDriver provides distance update and service and resource cleanup.
 */
public class TouringModeDriver {
  /**
   * Tick delay in milliseconds. It starts at maxDelayMs (32).
   */
  int currentDelay;
  private Context context;
  long currentTime;
  /**
   * Always currentTime minus lapStartTime. Both setCurrentTime and setLapStartTime recompute it.
   */
  long elapsedTime;
  long startNanos;
  private final Runnable tickRunnable;
  Handler workerHandler;
  /**
   * Sum in metres of each hop accepted by updateDistance. The shown code only ever adds to it.
   */
  double totalDistance = 0;
  private final int minDelayMs =0;
  private final int maxDelayMs=32;
  private final long updateIntervalNanos=  maxDelayMs * 1000000L;
  private final long tickIntervalNanos = maxDelayMs*1000;
  private long lapStartTime;
  private long trackId;
  private ServiceConnection serviceConnection;
  String distanceText;
  VendorExtensionManagerService vendorService;
  GeneratedTrackView trackView;

  boolean bound;
  boolean stopped;
  DashboardState raceState;
  TrackRecorder trackRenderer;
  DistanceUnits distanceFormatter;
  /**
   * Stays null until the first non-null sample arrives, which lets updateDistance tell a first fix
   * from a real move.
   */
  LocationDataHolder lastLocation = null;
  Object lock = new Object();
  AccelerometerData lapState = new AccelerometerData();
  private HandlerThread workerThread;


  /**
   * initialize must run before setTrackId: it supplies the context that the database lookup needs,
   * and it resets trackId to 0, which would otherwise wipe the id. bindService connects
   * asynchronously, so vendorService is usually still null here, and a missing stored start time
   * then falls back to 0.
   */
  public TouringModeDriver(Context context, long trackId) {
    currentDelay = maxDelayMs;
    startNanos = System.nanoTime();
    tickRunnable = new TouringModeUpdater(this);
    initialize(context);
    workerThread = new HandlerThread("TouringModeDriver");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
    setTrackId(trackId);
    workerHandler.post(tickRunnable);
  }
  private synchronized void initialize(Context context) {
    this.context  = context;
    stopped = false;
    elapsedTime =0;
    currentTime=0;
    lapStartTime=0;
    trackId=0;
    bound = false;
    trackView = null;
    raceState = new DashboardState(context);
    distanceFormatter = new DistanceUnits(context);
    distanceText = "0.000";
    serviceConnection = createConnection();
    this.context.bindService(new Intent(this.context, VendorExtensionManagerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }


  /**
   * Example: with lapStartTime 1000000, a time of 5000000 gives elapsedTime 4000000.
   */
  final synchronized void setCurrentTime(long time) {
    this.currentTime = time;

    this.elapsedTime = currentTime - lapStartTime;
  }




  private ServiceConnection createConnection() {
    return new TouringServiceConnection(this);

  }
  /**
   * Returns true only when both the previous and the new sample are non-null and differ. The first
   * non-null sample only seeds lastLocation, and an equal or null sample leaves the distance as it
   * was.
   */
  final boolean updateDistance() {
    boolean changed = false;

    if (vendorService != null) {


      LocationDataHolder newLocation = vendorService.getLocationHolder();
      if(lastLocation !=null && newLocation != null
          && !lastLocation.equals(newLocation)) {

        totalDistance += SphericalUtil.computeDistanceBetween(lastLocation.toLatLng(), newLocation.toLatLng());
        lastLocation = newLocation;
        changed = true;
      }else if (lastLocation == null && newLocation != null) {
        lastLocation = newLocation;
      }
    }

    return changed;
  }

  /**
   * Holds the lock while tearing down. unbindService still needs the context, so the context is
   * cleared last.
   */
  public void stop() {

    synchronized (this.lock) {
      stopped = true;

      if(workerHandler != null) workerHandler.removeCallbacksAndMessages(tickRunnable);

      if (trackRenderer != null) {
        trackRenderer.reset();
        if(trackView !=null) trackView.flipBuffers(false);
        trackRenderer = null;

      }
      raceState = null;
      trackView = null;

      unbindService();

      workerHandler = null;
      if (workerThread != null) {
        workerThread.quit();
        workerThread = null;
      }
      this.context = null;

    }
  }
  /**
   * Ids of 0 or less are ignored. The start time comes from the stored record's microsecond start
   * time. If that is absent, it falls back to the current accelerometer timestamp, or to 0 when no
   * service is connected yet.
   */
  public synchronized void setTrackId(long id) {
    if (id>0) {
      this.trackId = id;
      RunDbAdapter dba = new RunDbAdapter(context);
      dba.open();
      RunHolder holder = RunHolder.fromCursor(dba.queryRunByIdNoImage(trackId));
      dba.close();
      Long startTime = holder.loadStartTimeMicros(context);
      if(startTime !=null){
        setLapStartTime(startTime);
      }else {
        if (vendorService != null) {
          long aTime = vendorService.getAccelerometerStore().getTimestamp();
          setLapStartTime(aTime);
        }else{
          setLapStartTime(0);
        }
      }

    }
  }
  /**
   * Passing the view that is already set adds no second layout listener.
   */
  public void setTrackView(GeneratedTrackView trackView) {
    if (this.trackView!=trackView){
      this.trackView = trackView;
      this.trackView.addOnLayoutChangeListener(new LayoutChangeListener(this) );
    }
  }

  public double getTotalDistance() {
    return totalDistance;
  }
  /**
   * Recomputes elapsedTime against the existing currentTime. Example: currentTime 9000 with a new
   * start of 4000 gives 5000.
   */
  public synchronized void setLapStartTime(long time) {
    this.lapStartTime = time;
    this.elapsedTime = currentTime - lapStartTime;
  }
  public String getDistanceText() {
    return distanceText;
  }
  public DashboardState getRaceState() {
    return raceState;
  }
  /**
   * The bound flag guards the call, because unbinding a connection that was never bound throws
   * IllegalArgumentException.
   */
  public void unbindService() {
    if (bound) {
      this.context.unbindService(serviceConnection);
    }

  }

  /**
   * Ensures teardown, including the unbind and the quitting of the thread, when the object is
   * collected without stop() having been called.
   */
  @Override
  protected void finalize() throws Throwable {
    if (!stopped) stop();
    super.finalize();
  }
}
