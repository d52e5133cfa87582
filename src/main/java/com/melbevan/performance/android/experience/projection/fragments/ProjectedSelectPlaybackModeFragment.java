/*
 * Lets the driver choose how a run is played back on the car display: with overlays, without
 * overlays, no video, or one of two camera-positioning paths. The three plain buttons go through
 * OverlayModeClickListener, which calls loadRunMode, resolveVideoOverlayMode and
 * saveVideoOverlayMode here. The two camera buttons save a mode and open
 * ProjectedPositionCameraFragment. setLockedOut works on the camera buttons, so onCreateView must
 * have bound them first.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontButton;

/**
 A simple {@link Fragment} subclass. Use the {@link ProjectedSelectPlaybackModeFragment#newInstance}
 factory method to create an instance of this fragment.
 */
public class ProjectedSelectPlaybackModeFragment extends LockoutFragment
{
  /**
   * Cached copy of pref_default_run_mode. It keeps its last value, 0 at first, when the stored
   * preference has another type.
   */
  private static int runMode;
  /**
   * Shared across instances. 0 is no video and 1 is no overlays, while 2 to 4 are the overlay
   * values per run mode. It starts at 2.
   */
  static int videoOverlayMode = 2;
  private ProjectionCallbacks carListener;

  /**
   * Save the chosen video overlay mode as the default
   */
  final void saveVideoOverlayMode(int mode)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit();
    editor.putInt("pref_default_video_overlay", mode);
    editor.apply();
  }

  /**
   * Reloads the run mode, then maps it to an overlay value: 0 gives 2, 1 gives 3, 2 gives 4. An
   * unknown run mode leaves videoOverlayMode unchanged.
   */
  final void resolveVideoOverlayMode()
  {
    this.loadRunMode();
    switch (runMode)
    {
      case 0: videoOverlayMode = 2; break; // Touring
      case 1: videoOverlayMode = 3; break;
      case 2: videoOverlayMode = 4; break;
      default: break;
    }
  }

  final void loadRunMode()
  {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
    // getInt throws ClassCastException when the key holds a non-int value. The error is logged and
    // runMode keeps its previous value.
    try
    {
      runMode = sharedPref.getInt("pref_default_run_mode", 0);
    }
    catch (ClassCastException cce)
    {
      Log.e( "PrjctedSlctPlybckFrgmnt", "error casting/loading prefs! ", cce );
    }
  }

  /**
   * Package-visible so that AlertDismissClickListener and OverlayModeClickListener can reach these
   * views. They stay null until onCreateView runs.
   */
  PrimaryFontButton withOverlaysButton;
  PrimaryFontButton noOverlaysButton;
  PrimaryFontButton noVideoButton;
  PrimaryFontButton withOverlaysCameraButton;
  PrimaryFontButton noOverlaysCameraButton;
  RelativeLayout featureNotImplementedAlert;
  /**
   * Written by setLockedOut and saved under arg_lockout in onSaveInstanceState.
   */
  private boolean lockedOut;
  private Button positiveAlertButton;

  public ProjectedSelectPlaybackModeFragment()
  {
  }

  /**
   Use this factory method to create a new instance of
   this fragment using the provided parameters.

   @return A new instance of fragment {@link ProjectedSelectPlaybackModeFragment}.
   */
  public static ProjectedSelectPlaybackModeFragment newInstance()
  {
    ProjectedSelectPlaybackModeFragment fragment = new ProjectedSelectPlaybackModeFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void setLockedOut(final boolean value) {
      lockedOut = value;
      // While locked out, both camera buttons turn grey and stop taking clicks. Otherwise they are
      // white and enabled again. The other three buttons are not touched.
      if (lockedOut){
          noOverlaysCameraButton.setEnabled(false);
          noOverlaysCameraButton.setTextColor(ContextCompat.getColor(getContext(), R.color.med_light_grey));
          withOverlaysCameraButton.setTextColor(ContextCompat.getColor(getContext(), R.color.med_light_grey));
          withOverlaysCameraButton.setEnabled(false);
      }
      else{
          noOverlaysCameraButton.setEnabled(true);
          noOverlaysCameraButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
          withOverlaysCameraButton.setEnabled(true);
          withOverlaysCameraButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      }
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);

    try
    {
      // The host is cast so that onResume can call refreshVendorState. A host without
      // ProjectionCallbacks fails at attach time.
      this.carListener = (ProjectionCallbacks) getHost();
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    View root = inflater.inflate(R.layout.fragment_projected_select_playback_mode, container, false);

    this.withOverlaysButton = root.findViewById(R.id.btn_with_overlays);
    this.noOverlaysButton = root.findViewById(R.id.btn_no_overlays);
    this.noVideoButton = root.findViewById(R.id.btn_no_video);
    this.withOverlaysCameraButton = root.findViewById(R.id.btn_with_overlays_position_camera);
    this.noOverlaysCameraButton = root.findViewById(R.id.btn_no_overlays_position_camera);
    this.featureNotImplementedAlert = root.findViewById(R.id.feature_not_implemented_alert);
    // The alert starts hidden. AlertDismissClickListener hides it again and re-enables the
    // buttons.
    this.featureNotImplementedAlert.setVisibility(View.INVISIBLE);
    this.positiveAlertButton = root.findViewById(R.id.btn_alert_positive);
    this.positiveAlertButton.setOnClickListener( new AlertDismissClickListener( this ) );

    OverlayModeClickListener listener = new OverlayModeClickListener(this);

    withOverlaysButton.setOnClickListener(listener);
    noOverlaysButton.setOnClickListener(listener);
    noVideoButton.setOnClickListener(listener);
    // The no-overlays camera path stores 1, the same value as the plain no-overlays button. It
    // then replaces the screen without adding a back-stack entry.
    noOverlaysCameraButton.setOnClickListener(v -> {
      loadRunMode();
      saveVideoOverlayMode(1); // record no overlays with camera mode
      ProjectedSelectPlaybackModeFragment.this.getFragmentManager()
          .beginTransaction()
          .replace(R.id.main_container,
              ProjectedPositionCameraFragment.newInstance())
          .commit();
    });
    withOverlaysCameraButton.setOnClickListener(v -> {
      // Resolves the overlay value from the run mode before saving, so the saved value matches the
      // mode; for example, run mode 2 saves 4.
      resolveVideoOverlayMode();
      saveVideoOverlayMode(videoOverlayMode); // remember selected camera mode
      ProjectedSelectPlaybackModeFragment.this.getFragmentManager()
          .beginTransaction()
          .replace(R.id.main_container,
              ProjectedPositionCameraFragment.newInstance())
          .commit();
    });

    return root;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // carListener was set in onAttach, which the lifecycle runs before onResume.
    carListener.refreshVendorState();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putBoolean("arg_lockout", this.lockedOut);
  }
}
