package com.melbevan.performance.android.experience.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.location.Location;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.melbevan.performance.android.experience.util.DisplayFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Records the content of a virtual display to a video file.
 */
public class VideoRecorder {
  /*
   * Logger
   */
  public static final String LOG_TAG = VideoRecorder.class.toString();

  /*
   * Date format for file name generation
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyMMddHHmmssSSS");

  // default video frame orientations
  private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
  static {
    ORIENTATIONS.append(Surface.ROTATION_0, 90);
    ORIENTATIONS.append(Surface.ROTATION_90, 0);
    ORIENTATIONS.append(Surface.ROTATION_180, 270);
    ORIENTATIONS.append(Surface.ROTATION_270, 180);
  }

  // Wraps the Android video recorder
  private MediaRecorder recorder;

  // Requested video size
  private Size videoSize;

  // The Android manager for connected displays
  private DisplayManager displayManager;

  // The virtual display used as the recording source
  private VirtualDisplay virtualDisplay;

  // Base filename to write the recording to
  private String videoName = "";

  // Context for the recording display
  private Context context;

  // Location information to offer the recorder
  private Location location;

  // Whether startRecording() has been called and the recording could begin immediately once
  // setup is complete
  private boolean recordRequested = false;

  // Whether the recorder has been prepared
  private boolean prepared = false;

  // Whether audio is enabled for this recording session
  private boolean audioEnabled = true;

  // Display rotation from the current activity
  private int rotation = 0;

  // The path to the completed video will be stored here
  String savedPath = "";

  // Default to 720p but allow the caller to override
  private int maxHeight = 720;

  /**
   * VideoRecorder constructor
   *
   * @param context The outer Android Context used to access other Android subsystems
   */
  VideoRecorder(Context context) {
    // access the display manager to allow us to find the externally connected display
    displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

    // if there's a display manager, pick the first display in the array and configure it
    if (null != displayManager) {
      Display[] disps = displayManager.getDisplays();

      // With no displays, context stays null and prepare() returns without building a recorder.
      if (disps.length > 0) {
        Log.d(LOG_TAG, "Disp Array Length = " + disps.length);

        // Use the display context when necessary to construct components so anything we add to the
        // presentation view will match screen characteristics
        this.context = context.createDisplayContext(disps[0]);
      }
    }
  }

  /**
   * Returns the first size in array order whose width equals height * 16 / 9 in integer arithmetic
   * and whose height is at most maxHeight. For example, 1280x720 matches but 640x480 does not (480
   * * 16 / 9 = 853). The fallback ignores both rules, and an empty array throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Size chooseVideoSize(Size[] choices, int maxHeight) {
    for (Size size : choices) {
      // we want the video to always be a 16:9 aspect ratio
      if (size.getWidth() == (size.getHeight() * 16 / 9)) {

        // Must be no taller than maxHeight
        if (size.getHeight() <= maxHeight) {
          return size;
        }
      }
    }

    Log.e(LOG_TAG, "Couldn't find any suitable video size");

    // we couldn't find a video size that will fit given the constraints, here we take the last
    // available resolution as the last-ditch case
    return choices[choices.length - 1];
  }

  /**
   * start() passes the larger dimension, so a 1280x720 video gets 9,000,000 and a 960x540 video
   * gets 5,000,000.
   */
  private int estimateBitRate(int size) {
    // pick a bit rate threshold for the given size
    if (size >= 1080) {
      return 9000000; // 9mb/s
    } else if (size >= 720) {
      return 5000000; // 5mb/s
    } else {
      return 3000000; // 3mb/s
    }
  }

  /**
   * MediaRecorder accepts calls only in this order: sources, then output format, then file, size,
   * rate and encoders, then prepare(). Calls out of order throw IllegalStateException. An
   * IOException from prepare() leaves prepared false.
   */
  private void prepare(int bitRate) throws IOException {
    // if we have no context then this means that the recorder was already released or never
    // initialized...
    // ...and if we're already prepared then reconfiguring and restarting won't work
    if (null == context || prepared) {
      return;
    }

    // Frees the previous instance's native resources before it is replaced; reset() first returns
    // it to its idle state.
    if (null != recorder) {
      recorder.reset();
      recorder.release();
    }

    recorder = new MediaRecorder();

    // Setup audio capture if enabled
    if (audioEnabled) {
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    }

    // Frames come from getSurface(), which is valid only after prepare(); start() renders the
    // virtual display into it.
    recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

    // Set to the scratch file - we'll rename to final output once complete
    recorder.setOutputFile(scratchFile().getAbsolutePath());
    recorder.setVideoEncodingBitRate(bitRate);
    recorder.setVideoFrameRate(30);
    // videoSize must already be set; start() fills it from queryVideoSize() before calling
    // prepare().
    recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());

    Log.i(LOG_TAG, "MediaRecorder setup WxH: " + videoSize.getWidth() + "x"
        + videoSize.getHeight());

    recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

    // only setup the audio encoder if enabled
    if (audioEnabled) {
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    }

    // if we have location info, embed that in the output file... there's no harm if the
    // location is null as that means we've not received any GPS info yet and therefore we'll just
    // omit that info in the video until later
    if (null != location) {
      // setLocation takes floats, so the doubles are narrowed.
      recorder.setLocation((float) location.getLatitude(), (float) location.getLongitude());
    }

    // a negative limit leaves the file size uncapped
    recorder.setMaxFileSize(-494967296);

    recorder.prepare();

    // Prepare succeeded
    prepared = true;
  }

  /**
   * cameraId is a position in getCameraIdList(), not a camera id string; start() passes 0.
   */
  private Size queryVideoSize(int cameraId) throws CameraAccessException {
    CameraManager cameraMgr = (CameraManager) context.getSystemService(Context
        .CAMERA_SERVICE);

    CameraCharacteristics characteristics = cameraMgr.getCameraCharacteristics(
        cameraMgr.getCameraIdList()[cameraId]);

    StreamConfigurationMap streamConfigurationMap = characteristics
        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

    // figure out what the best recording size to use is
    return chooseVideoSize(streamConfigurationMap.getOutputSizes(
        MediaRecorder.class), maxHeight);
  }

  /**
   * Returns null when the directory can neither be created nor found; stopRecording() then reaches
   * the NullPointerException it catches.
   */
  private File createOutputFile() {
    File outputDir = new File(DisplayFormatter
        .getPhotoDirectory());

    // create the file, if this fails we can't write a video anyway so
    // just surrender
    boolean dirsPresent = outputDir.mkdirs() || outputDir.isDirectory();

    // mkdirs() returns false for a directory that already exists, hence the isDirectory() check.
    return (dirsPresent) ? new File(outputDir, videoName + ".mp4") : null;
  }

  /**
   * Returns the path to a scratch location where we can write the in-progress video - we write
   * the file then rename to the final output file. This file may be overwritten during recording.
   *
   * @return The file
   */
  private File scratchFile() {
    // write the video here, then rename the file once recording completes
    return new File(context.getExternalFilesDir(null), "video.mp4");
  }

  /**
   * Ensures that, when this object is no longer used, that all resources are freed
   */
  public void release() {
    if (null != recorder) {
      recorder.release();
      recorder = null;
    }

    // With context null, later prepare() calls return without building a recorder.
    context = null;
    if (null != virtualDisplay) {
      virtualDisplay.release();
    }
    virtualDisplay = null;
    displayManager = null;
  }

  /**
   * @param filename The base name of the file to write the recording to
   */
  public void setFileName(String filename) {
    videoName = filename;
  }

  /**
   * @param value True to make this recording capture audio, otherwise false
   */
  public void setAudioEnabled(boolean value) {
    audioEnabled = value;
  }

  /**
   * @param value The maximum video height in pixels, must be positive
   * @return True if the value was accepted, otherwise false
   */
  public boolean setMaxHeight(int value) {

    // Zero and negative values leave maxHeight as it was. A new value takes effect at the next
    // start() that is not already prepared.
    if (value <= 0) {
      return false;
    }

    maxHeight = value;

    return true;
  }

  /**
   * @return Get the virtual display that this recorder uses
   */
  public VirtualDisplay getVirtualDisplay() {
    return virtualDisplay;
  }

  /**
   * Prepares the recorder for recording, without recording yet
   *
   * @return True if we prepared successfully, otherwise false
   */
  public boolean start() {
    // The virtual display density is (w - h) / 2 + (w - h) / 60 in integer arithmetic, so 1280x720
    // gives 280 + 9 = 289 dpi.
    try {
      // if already prepared then we don't need to do it again...
      if (prepared) {
        // While prepared, size, bit rate and audio settings stay as they were until
        // stopRecording() clears the flag.
        return true;
      }

      // query the rotation of the current (default) display
      rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay()
          .getRotation();

      Log.i(LOG_TAG, "configured rotation: " + rotation);

      // Figure out which format to use
      videoSize = queryVideoSize(0);

      // use the larger of the two dimensions to pick the recorder settings
      int recorderHeight = (videoSize.getHeight() > videoSize.getWidth()) ? videoSize
          .getHeight() : videoSize.getWidth();

      // conservatively choose a threshold for video quality
      int bitRate = estimateBitRate(recorderHeight);

      // configure the recording session
      prepare(bitRate);
    } catch (CameraAccessException e) {
      Log.e(LOG_TAG, "error accessing camera when setting up VideoSize...", e);
      return false;
    } catch (IOException e) {
      Log.e(LOG_TAG, "error setting up MediaRecorder...", e);
      return false;
    }

    // release any previous virtual display
    if (null != virtualDisplay) {
      // An earlier display would still render into the previous recorder's surface.
      virtualDisplay.release();
      virtualDisplay = null;
    }

    // create the virtual display that renders into the recorder's surface
    virtualDisplay = displayManager.createVirtualDisplay(
        "RecordingPresentationVirtualDisplay",
        videoSize.getWidth(), videoSize.getHeight(),
        (videoSize.getWidth() - videoSize.getHeight()) / 2
            + (videoSize.getWidth() - videoSize.getHeight()) / 60,
        recorder.getSurface(),
        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);

    // Roughly make sure that a recording request has not been made between prepare/start
    // and, if so, go ahead and record now that setup is complete
    if (recordRequested) {
      // Prepare succeeded, so start recording at the proper time
      recorder.start();
    }

    // Succeeded!
    return true;
  }

  /**
   * @return Returns whether this Recorder is prepared for recording
   */
  public boolean isPrepared() {
    // True once prepare() succeeds, before recorder.start() is called; stopRecording() clears it.
    return prepared;
  }

  /**
   * Starts a recording session asynchronously, depending on whether the recording is
   * prepared or not, this method will either queue up a request to record immediately upon
   * prepare being completed, or triggers an immediate recording
   */
  public void startRecording() {
    // Set first so that a start() still in progress begins recording once its setup completes.
    recordRequested = true;

    // Prepare has finished, and so we can start recording now
    if (prepared) {
      recorder.start();
    }
  }

  /**
   * Halts the current recording session if one is in progress - this MUST be called before the
   * activity gets paused or backgrounded otherwise the video file will be corrupted
   */
  public void stopRecording() {
    // verify that there was actually a recording in progress
    if (!recordRequested) {
      return;
    }

    // Both flags are cleared before stop(), so even a failed stop lets the next start() prepare a
    // fresh recorder.
    recordRequested = false;
    prepared = false;

    // if we have some output file, attempt to stop the recording
    try {
      // stop capturing to the media file
      recorder.stop();

      // Null if the output directory is unavailable; the NullPointerException catch below covers
      // that case.
      File outputFile = createOutputFile();

      // Save what just got recorded to permanent storage
      savedPath = outputFile.getAbsolutePath();

      // Move the scratch file to the permanent copy
      File scratchFile = scratchFile();

      Log.v(LOG_TAG, "Renaming scratch file: " + scratchFile.getAbsolutePath() + " to: " +
          savedPath);

      scratchFile.renameTo(outputFile);

      // tell the media store that the file's there now
      MediaScannerConnection.scanFile(context,
          new String[]{
              outputFile.getAbsolutePath()
          },
          null,
          new MediaScanListener(this));
    } catch (IllegalStateException e) {
      // stop() throws IllegalStateException when start() was never called on this recorder.
      Log.w(LOG_TAG, "mMediaRecorder was never started (so can't stop) ?!?", e);
    } catch (SecurityException e) {
      Log.w(LOG_TAG, "Security exception trying to rename scratch file...", e);
    } catch (NullPointerException e) {
      Log.e(LOG_TAG, "NPE trying to rename scratch file", e);
    } finally {
      // Runs on every path and returns the recorder to its initial state; prepare() replaces it
      // anyway.
      if (null != recorder) {
        recorder.reset();
      }
    }
  }
}
