/*
 * Shows the live camera preview on the projected screen, with overlay widgets chosen by a saved
 * preference, and moves to the next run screen when Continue is pressed. connectRecorderWhenReady
 * polls on a main-looper handler until the activity's recorder service is bound, then gives the
 * service a Surface and registers this fragment as its listener. Camera-state callbacks from the
 * service then enable Continue. Rotation-vector sensor events act only as a trigger to re-read the
 * service's orientation and re-apply the preview transform.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.services.FPVRecorderService;
import com.melbevan.performance.android.experience.services.RunLauncher;
import com.melbevan.performance.android.experience.ui.drag.DragMeter;
import com.melbevan.performance.android.experience.ui.gauges.GaugeLayout;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;
import com.melbevan.performance.android.experience.video.TextureTransformHelper;

public class ProjectedPositionCameraFragment extends LockoutFragment
    implements SensorEventListener, FPVRecorderService.RecorderListener {

  TextureView mTextureView;
  RelativeLayout mOverlayView;
  GaugeLayout mGaugeLayout;
  LinearLayout mTouringStatsLayout;
  Button mContinue;
  DragMeter mDragMeter;
  ImageView mTrackView;
  LinearLayout mTrackStatsColumn;
  LinearLayout mDragStatsColumn;
  PrimaryFontTextView mLockoutMessage;
  ImageView mTouringView;

  private ProjectionCallbacks carListener;

  /**
   * Last orientation applied to the preview transform. It starts at 3, so the first sensor event
   * whose service orientation differs from 3 triggers a transform, and one equal to 3 does not.
   */
  int mode = 3;
  private FPVRecorderService recorderService;
  Surface surface;
  /**
   * Fixed size passed as the preview size to every transform; nothing in this class updates it.
   */
  Size previewSize = new Size(800, 400);
  private boolean lockedOut;
  private Unbinder unbinder;
  private Handler handler;
  SurfaceTexture surfaceTexture;
  /**
   * Read from preferences in onCreateView, where it picks the visible widgets; it is also passed
   * on to the run-mode screen.
   */
  private int overlayType;
  /**
   * Re-read on every Continue click, so a preference changed while this screen is open still takes
   * effect.
   */
  private int runMode;

  private TextureView.SurfaceTextureListener surfaceTextureListener =
      new PositionCameraTextureListener(this);

  /**
   * White when the button can be pressed, medium grey otherwise; each caller pairs this with the
   * matching setEnabled value.
   */
  private void updateContinueColor(boolean enabled) {
    mContinue.setTextColor(enabled ? ContextCompat.getColor(getContext(), R.color.white) :
        ContextCompat.getColor(getContext(), R.color.medium_grey));
  }

  private void loadOverlayPreference() {
    // Defaults to 1, which hides the whole overlay.
    overlayType = PreferenceManager.getDefaultSharedPreferences(getContext())
        .getInt("pref_default_video_overlay", 1);
  }

  private void loadRunModePreference() {
    // Defaults to 0, which leads to the run-mode screen.
    runMode = PreferenceManager.getDefaultSharedPreferences(getContext())
        .getInt("pref_default_run_mode", 0);
  }

  // Polls until the recorder service is available, then attaches the preview surface.
  final void connectRecorderWhenReady() {
    // Re-posts itself every 50 ms on the handler until the activity reports the service bound;
    // onStop clears the queue, which ends the poll.
    if (!carListener.getActivity().isRecorderBound()) {
      handler.postDelayed(this::connectRecorderWhenReady, 50);
      return;
    }
    recorderService = carListener.getActivity().getRecorderService();
    // Needs surfaceTexture to be set first. The new Surface is kept in the field so onPause
    // removes the same one.
    surface = new Surface(surfaceTexture);
    recorderService.replaceSurface(null, surface);
    // Registering as listener is what later brings onCameraStateChanged, the only path that
    // enables Continue.
    recorderService.setListener(ProjectedPositionCameraFragment.this);
    RunLauncher.startPreview(getContext());
  }

  public static ProjectedPositionCameraFragment newInstance() {
    ProjectedPositionCameraFragment fragment =
        new ProjectedPositionCameraFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int i) {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host, not the context, must implement ProjectionCallbacks; the rethrown exception
      // names the context so the failing host can be identified.
      carListener = (ProjectionCallbacks) getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString()
          + " must implement ProjectionCallbacks");
    }
  }

  public void onClick_continueButton(View view) {
    // Disabled at once so a second tap cannot queue a second replace before the first commit runs.
    mContinue.setEnabled(false);
    updateContinueColor(false);
    loadRunModePreference();
    // A runMode other than 0, 1 or 2 matches no case: nothing is replaced, and Continue stays
    // disabled until the camera state changes again.
    switch (runMode) {
      case 2:
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.main_container, ProjectedDragModeFragment.newInstance())
            .commit();
        break;
      case 1:
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.main_container, ProjectedSelectTrackFragment.newInstance())
            .commit();
        break;
      case 0:
        getFragmentManager()
            .beginTransaction()
            .replace(R.id.main_container,
                ProjectedRunModeFragment.newInstanceWithOptions(false, overlayType))
            .commit();
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bound to the main looper, so polling and button updates from service callbacks run on the UI
    // thread.
    handler = new Handler(getContext().getMainLooper());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_projected_position_camera, container, false);
    unbinder = ButterKnife.bind(this, view);
    // Continue starts disabled and is enabled only through onCameraStateChanged.
    mContinue.setEnabled(false);
    updateContinueColor(false);
    mTextureView.setSurfaceTextureListener(surfaceTextureListener);
    loadOverlayPreference();

    // Only the listed widgets are changed; any other value leaves the layout's own visibilities.
    // For example, value 2 shows the gauges, touring chart and touring view, and hides the drag
    // meter.
    switch (overlayType) {
      case 1:
        mOverlayView.setVisibility(View.INVISIBLE); // All widgets will be hidden
        mDragMeter.setVisibility(View.GONE);
        break;
      case 3:
        mGaugeLayout.setVisibility(View.VISIBLE); // Gauges drawn
        mTrackStatsColumn.setVisibility(View.VISIBLE); // Time chart shown
        mTrackView.setVisibility(View.VISIBLE); // Track View drawn
        mDragMeter.setVisibility(View.GONE);
        break;
      case 2:
        mGaugeLayout.setVisibility(View.VISIBLE); // Gauges drawn
        mTouringStatsLayout.setVisibility(View.VISIBLE); // Time chart shown
        mDragMeter.setVisibility(View.GONE);
        mTouringView.setVisibility(View.VISIBLE);
        break;
      case 4:
        mDragMeter.setVisibility(View.VISIBLE); // Drag Meter drawn
        mDragStatsColumn.setVisibility(View.VISIBLE); // Drag stats drawn
        mGaugeLayout.setVisibility(View.VISIBLE); // Gauges drawn
    }

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    handler = null;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears every bound view field, so code running after this point sees null views.
    unbinder.unbind();
    unbinder = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    SensorManager sensorManager =
        (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    sensorManager.unregisterListener(this);
    // Detaches the surface and listener so the service stops calling back. A new connection needs
    // connectRecorderWhenReady again. Left before the preview surface came, there is none.
    if (recorderService != null) {
      recorderService.removeSurface(surface);
      recorderService.setListener(null);
    }
    recorderService = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    carListener.refreshVendorState();

    SensorManager sensorManager = (SensorManager) getContext()
        .getSystemService(Context.SENSOR_SERVICE);
    // The sensor readings themselves are never used; each event only prompts onSensorChanged to
    // compare orientations.
    sensorManager.registerListener(this,
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
        SensorManager.SENSOR_DELAY_NORMAL);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Orientation comes from a static field on the service, not from the event. The transform is
    // redone only when that value differs from the last one applied.
    int orientation = FPVRecorderService.orientation;
    if (mode != orientation) {
      mode = orientation;
      try {
        if (mTextureView != null && previewSize != null) {
          if (mode == 1 || mode == 3) {
            TextureTransformHelper.configureTransform(mTextureView.getWidth(),
                mTextureView.getHeight(), previewSize, mode, mTextureView);
          } else {
            TextureTransformHelper.configureTransform(mTextureView.getWidth(),
                mTextureView.getHeight(), previewSize, mode, mTextureView);
          }
        }
      } catch (Exception e) {
        // Transform failures are ignored.
      }
    }
  }

  @Override
  public void onStateCode(final int code) {
  }

  @Override
  public void onCameraStateChanged(final boolean active) {
    // Posted so the view update runs on the UI thread whatever thread the service calls from. The
    // null check covers a callback that arrives after the views were unbound.
    handler.post(() -> {
      if (mContinue != null) {
        mContinue.setEnabled(active);
        updateContinueColor(active);
      }
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    // Removes every pending message, including a connectRecorderWhenReady poll still waiting for
    // the service.
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void setLockedOut(boolean lockedOut) {
    // Touches the bound views directly, so it must only be called while the view is bound.
    this.lockedOut = lockedOut;
    if (this.lockedOut) {
      mTextureView.setVisibility(View.INVISIBLE);
      mLockoutMessage.setVisibility(View.VISIBLE);
    } else {
      mTextureView.setVisibility(View.VISIBLE);
      mLockoutMessage.setVisibility(View.INVISIBLE);
    }
  }
}
