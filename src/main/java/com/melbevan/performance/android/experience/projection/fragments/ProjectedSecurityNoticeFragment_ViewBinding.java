/*
 * Connects the security notice layout to its fragment. The constructor finds the decline popup and
 * the accept, cancel and OK buttons in the inflated view, stores the popup in the fragment's field
 * and gives each button a click listener. unbind reverses this by clearing the field and the
 * listeners.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class ProjectedSecurityNoticeFragment_ViewBinding<T extends ProjectedSecurityNoticeFragment> implements Unbinder {
  protected T target;

  /**
   * The three button views are kept only so unbind can remove their listeners.
   */
  private View acceptButton;

  private View cancelButton;

  private View okButton;

  public ProjectedSecurityNoticeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mDeclinePopup = Utils.findRequiredViewAsType(source, R.id.legal_decline_popup, "field 'mDeclinePopup'", FrameLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_accept, "method 'onAccept'");
    this.acceptButton = view;
    view.setOnClickListener(new SecurityNoticeAcceptClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    this.cancelButton = view;
    view.setOnClickListener(new SecurityNoticeCancelClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.ok_button, "method 'onOk'");
    this.okButton = view;
    view.setOnClickListener(new SecurityNoticeOkClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call reaches this throw.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }


    target.mDeclinePopup = null;

    acceptButton.setOnClickListener(null);
    acceptButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    okButton.setOnClickListener(null);
    okButton = null;

    this.target = null;
  }
}
