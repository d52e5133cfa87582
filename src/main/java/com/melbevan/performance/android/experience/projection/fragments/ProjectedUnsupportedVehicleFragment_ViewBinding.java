/*
 * Binds the title and notice text views of the shared notice layout to the unsupported vehicle
 * fragment's fields, and nulls both again in unbind.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.PrimaryFontTextView;

public class ProjectedUnsupportedVehicleFragment_ViewBinding<T extends ProjectedUnsupportedVehicleFragment> implements Unbinder {
  protected T target;

  public ProjectedUnsupportedVehicleFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to be a PrimaryFontTextView; otherwise
    // construction fails.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleText'", PrimaryFontTextView.class);
    target.mNoticeText = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'mNoticeText'", PrimaryFontTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already nulled and throws here.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }


    target.mTitleText = null;
    target.mNoticeText = null;

    this.target = null;
  }
}
