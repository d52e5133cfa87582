/*
 * Shows an unsupported vehicle notice on the projected screen. onCreateView inflates the
 * fragment_projected_notice layout it shares with the other notice fragments, binds the title and
 * notice views through the matching _ViewBinding class and sets the unsupported vehicle strings;
 * onDestroyView unbinds them. onResume calls release on the host and onPause calls
 * refreshVendorState, which needs the carListener that onAttach assigns.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedUnsupportedVehicleFragment extends Fragment {

  /**
   * Holds the binding from onCreateView until onDestroyView. It is nulled there because unbinding
   * twice throws.
   */
  private          Unbinder                 unbinder;
  private ProjectionCallbacks carListener;

  /**
   * @return a new instance of the class
   */
  public static ProjectedUnsupportedVehicleFragment newInstance() {
    Bundle bundle = new Bundle();
    ProjectedUnsupportedVehicleFragment fragment = new ProjectedUnsupportedVehicleFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Package-private so the binding class can write them. They are null before binding and after
   * unbinding.
   */
  PrimaryFontTextView mTitleText;

  PrimaryFontTextView mNoticeText;

  /**
   * Called to cast onto our interface
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must implement ProjectionCallbacks. Any other host makes attaching fail with a
      // ClassCastException that names the context.
      carListener = (ProjectionCallbacks)getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_projected_notice, container, false);
    this.unbinder = ButterKnife.bind(this, view);

    // The layout carries no fixed text for this notice, so both strings are set on every new view.
    mTitleText.setText(R.string.title_unsupported_vehicle);
    mNoticeText.setText(R.string.description_unsupported_vehicle);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.unbinder.unbind();
    this.unbinder = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaves notice mode on pause, matching the release call in onResume.
    this.carListener.refreshVendorState();
  }

  @Override
  public void onResume() {
    super.onResume();
    this.carListener.release();
  }

}
