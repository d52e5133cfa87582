package com.melbevan.performance.android.experience.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import java.util.concurrent.Semaphore;

/**
 * StickyCamera2Opener tries hard to get a camera open by retrying after failures, for use with a
 * dynamically appearing camera such as a USB camera.  The public interface allows a developer to
 * interact with the Android Camera Service.
 *
 */
public class StickyCamera2Opener {
  /*
   * Logger
   */
  public static final String LOG_TAG = "StickyAndroidCam2Opener";

  // Fundamental business data for the class
  private Size previewSize;            // Capture size chosen from the camera's supported sizes

  /**
   * SizeListener is the callback class used by the StickyCamera2Opener to report the
   * targetSize before the camera is opened
   */
  public interface SizeListener {
    /**
     * @param width Width of the new size in pixels
     * @param height Height of the new size in pixels
     */
    public void onSizeChanged(int width, int height);
  }

  /**
   * DeviceListener is the callback class used by the StickyCamera2Opener to indicate when the
   * device has been disconnected
   */
  public interface DeviceListener {
    /**
     * @param device The CameraDevice that was disconnected
     */
    public void onDeviceDisconnected(CameraDevice device);
  }

  private HandlerThread backgroundThread;  // Background thread for our Camera interactions
  Handler backgroundHandler;               // Handler running on the background thread

  /**
   * Counts every open, the first included, so 3 means one open plus two retries. attempts is only
   * set to 0 in the constructor, so the limit spans this instance's whole life.
   */
  private final int MAX_ATTEMPTS = 3; // How many times we'll try to open this camera
  private final int RETRY_DELAY_MS = 500; // How many milliseconds to wait between retries

  private boolean failed = false;     // Whether opening the camera has failed for good
  private int attempts;               // How many retries so far

  /**
   * Reported to sizeListener as is; the size picked from the camera goes to previewSize instead.
   */
  private Size targetSize;            // Size reported to the size listener
  private int minWidth = 0;           // Specified lower limits for acceptable resolution
  private int minHeight = 0;          //   to request
  private int maxWidth = Integer.MAX_VALUE; // Specified upper limits for acceptable resolution
  private int maxHeight = Integer.MAX_VALUE; //   to request

  private boolean released = false; // Whether this instance has been told to release

  // State in which we are attempting to open the camera
  private boolean opening = false;

  // Reference to the Android system
  private Context context;

  // Underlying name the Android Camera Service knows this camera device as
  String cameraId;

  // Result of the last camera open that states the Android Camera stack's interpretation
  // of the failure reason
  int lastError;

  // Listener interface attached by the calling code
  private SizeListener sizeListener;

  // Listener interface attached by the calling code
  CameraDevice.StateCallback userCallback;

  // Handler for the disconnect of the camera device, set by the calling code
  final DeviceListener deviceListener;

  // Internal state to assist with state tracking
  private CameraDevice.StateCallback stateCallback = new CameraStateCallback(this);

  // Reference to the current CameraDevice
  CameraDevice device;

  // Used to apply back pressure against the open in progress
  private Semaphore openLock;

  // End StickyCamera2Opener fields

  public static Size chooseSize(Size[] choices, int minWidth, int minHeight, int maxWidth,
                                int maxHeight) {
    // Returns the first size in array order that lies within the inclusive bounds and whose width
    // equals height * 16 / 9 in integer arithmetic, such as 1920x1080. The fallback ignores every
    // bound, and an empty array throws ArrayIndexOutOfBoundsException.
    for (Size size : choices) {
      if (// Must be as large as the minimum resolution
          size.getHeight() >= minHeight
          && size.getWidth() >= minWidth
              // Must be lower than the maximum resolution
          && size.getHeight() <= maxHeight
          && size.getWidth() <= maxWidth
          && size.getWidth() == (size.getHeight() * 16 / 9)) {
        return size;
      }
    }

    Log.w(LOG_TAG, "Couldn't find any suitable video size");

    // we couldn't find a video size that will fit given the constraints, here we take the last
    // available resolution as the last-ditch case
    return choices[choices.length - 1];
  }

  /**
   * StickyCamera2Opener consturctor
   *
   * @param context The top-level Android context
   * @param cameraId The underlying name for the target Android Camera
   * @param targetSize The size in pixels reported to the size listener
   * @param sizeListener Callback notification receiving targetSize before each open
   * @param userCallback Camera device state callback notified on open and final failure
   * @param openLock Semaphore to use to limit the number of overlapping camera open operations
   * @param deviceListener  Listener to be notified when the camera device is disconnected
   */
  public StickyCamera2Opener(Context context, String cameraId, Size targetSize,
                             SizeListener sizeListener,
                             CameraDevice.StateCallback userCallback,
      Semaphore openLock, DeviceListener deviceListener) {
    this.context = context;
    this.cameraId = cameraId;
    this.targetSize = targetSize;
    this.sizeListener = sizeListener;
    this.userCallback = userCallback;
    this.openLock = openLock;
    attempts = 0;
    lastError = 0;
    device = null;
    this.deviceListener = deviceListener;

    // The handler exists from construction on, so open() can post to it right away.
    startBackgroundThread();
  }

  private void chooseCaptureSize(CameraManager cameraManager) throws
      CameraAccessException {
    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(
        cameraId);

    StreamConfigurationMap streamConfigurationMap = characteristics
        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

    // this is just a nice-to-see statement so devs can discover what the usb camera supports...
    String captureSizes = new String("");

    // Only builds a log line; the sizes are queried again for pickSize().
    for (Size s : streamConfigurationMap.getOutputSizes(MediaRecorder.class)) {
      captureSizes += s.getWidth() + "x" + s.getHeight() + " ";
    }

    Log.v(LOG_TAG, "CamId: " + cameraId + " Possible capture sizes: " + captureSizes);

    // pick the capture size that's as close to the intended capture size
    previewSize = pickSize(streamConfigurationMap.getOutputSizes(MediaRecorder.class));

    Log.i(LOG_TAG, "CamId: " + cameraId + " Capture request size: " + previewSize.toString());
  }

  /**
   * Runs on the background thread. The order is: stop if released, fail for good at the limit,
   * take the lock, count the attempt, pick a size, notify sizeListener, then request the open. The
   * lock is freed by the state callbacks or, on an exception, in the catch below.
   */
  final void openCamera() {
    // if we've locally been flagged to release
    // (typically because the Activity requested it / has gone away)
    // don't actually do anything below
    if (released) {
      return;
    }

    // if we've maxed out how hard we'll try to open this...
    if (attempts >= MAX_ATTEMPTS) {
      // The lock is freed before onError so that another opener sharing the semaphore is not kept
      // waiting.
      releaseOpenLock(); // if we've hit max attempts, we're done so release
      userCallback.onError(device, lastError);
      failed = true;
      opening = false;

      // explicitly FAIL (don't retry)
      return;
    }

    try {
      if (null != openLock) {
        // Blocks the background thread until a permit is free; an InterruptedException lands in
        // the catch and schedules a retry.
        openLock.acquire();
      }

      // we're going to try again this one time...
      Log.d(LOG_TAG, "openCamera " + cameraId + " attempt: " + attempts);

      // kick off the countdown to our MAX ATTEMPT
      attempts++;

      CameraManager cameraManager = (CameraManager) context.getSystemService(Context
          .CAMERA_SERVICE);

      chooseCaptureSize(cameraManager);

      // A null sizeListener throws here and is retried like any other failure.
      sizeListener.onSizeChanged(targetSize.getWidth(), targetSize.getHeight());

      // The open is asynchronous; its outcome arrives through stateCallback on backgroundHandler.
      cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
    } catch (Exception e) {
      Log.e(LOG_TAG, "openCamera failed immediately for: " + cameraId, e);
      // for exception, retry after the delay
      backgroundHandler.postDelayed(new ExceptionRetryTask(this), RETRY_DELAY_MS);

      releaseOpenLock();
    }

    // Cleared once the request is issued, not when it completes, so open() may post again while
    // callbacks are still pending.
    opening = false;
  }

  /**
   * Pairing tryAcquire() with release() raises the count only when no permit is free. With one
   * permit, a held lock goes from 0 to 1 and a free one stays at 1, so repeated calls from several
   * callbacks add nothing.
   */
  final void releaseOpenLock() {
    if (null != openLock) {
      openLock.tryAcquire();
      openLock.release();
    }
  }

  public Size pickSize(Size[] choices) {
    return chooseSize(choices, minWidth, minHeight, maxWidth, maxHeight);
  }

  /**
   * Only stops future attempts; queued retries return at the released check in openCamera().
   */
  public void close() {
    released = true;
  }

  public void setMaxHeight(int value) {
    if (value <= 0) {
      return;
    }

    // Takes effect at the next chooseCaptureSize(), which runs on each open attempt.
    maxHeight = value;
  }

  public boolean open() {
    // An empty cameraId, or an open already being posted, returns false without posting.
    if (null != context && !cameraId.equalsIgnoreCase("") && !opening) {
      opening = true;
      backgroundHandler.post(new OpenCameraTask(this));
    } else {
      return false;
    }

    return true;
  }

  public void startBackgroundThread() {
    // guard against double-creation
    if (null != backgroundThread) {
      return;
    }

    backgroundThread = new HandlerThread("SAC2OCameraBackground");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
  }
}
