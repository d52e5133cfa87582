/*
 * Shows a security notice on the projected screen and passes the user's answer to the host.
 * onCreateView inflates the layout, has ButterKnife bind the decline popup and the three buttons
 * through the matching _ViewBinding class, and hides the popup. onAccept calls the host activity's
 * acceptSecurity and then showHomeFragment; onCancel shows the decline popup and onOk hides it.
 * onResume calls release and onPause calls refreshVendorState, so onAttach must already have set
 * carListener.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.projection.connection.ProjectionCallbacks;

/**
 * This fragment displays the security notice with an accept button and a decline popup.
 */
public class ProjectedSecurityNoticeFragment extends Fragment {

  private          Unbinder                 unbinder;
  /**
   * Host cast made in onAttach; onAccept, onPause and onResume all dereference it.
   */
  private ProjectionCallbacks carListener;

  /**
   * Package-private so the binding class can assign it. It is null before binding and after
   * unbinding, and onCancel or onOk would throw then.
   */
  FrameLayout mDeclinePopup;

  public ProjectedSecurityNoticeFragment(){}

  /**
   * @return a new instance of the class
   */
  public static ProjectedSecurityNoticeFragment newInstance() {
    Bundle bundle = new Bundle();
    ProjectedSecurityNoticeFragment fragment = new ProjectedSecurityNoticeFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public void onAccept() {
    carListener.getActivity().acceptSecurity();
    carListener.getActivity().showHomeFragment();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host must implement ProjectionCallbacks, not the context. Any other host makes
    // attaching fail with a ClassCastException that names the context.
    try {
      carListener = (ProjectionCallbacks)getHost();
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement ProjectionCallbacks");
    }
  }

  public void onCancel() {
    this.mDeclinePopup.setVisibility(View.VISIBLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_projected_security_notice, container, false);
    this.unbinder = ButterKnife.bind(this, view);
    // Each new view starts with the popup hidden, so it appears only after onCancel.
    mDeclinePopup.setVisibility(View.INVISIBLE);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.unbinder.unbind();
    // A second unbind throws IllegalStateException, so the reference is dropped once used.
    this.unbinder = null;
  }

  public void onOk() {
    this.mDeclinePopup.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onPause() {
    super.onPause();
    this.carListener.refreshVendorState();
  }

  @Override
  public void onResume() {
    super.onResume();
    this.carListener.release();
  }

}
