/*
 * Sets up InfoPageFirstTimeFragment's ButterKnife view fields from the inflated root, and clears
 * them again when unbind is called.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

public class InfoPageFirstTimeFragment_ViewBinding<T extends InfoPageFirstTimeFragment> implements Unbinder {
  protected T target;

  public InfoPageFirstTimeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or has the wrong type; the quoted
    // field text is used in that error message.
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.title_appbar, "field 'mAppbar'", GeneralAppbar.class);
    target.mPrivacyPolicyLayout = Utils.findRequiredViewAsType(source, R.id.privacy_policy_layout, "field 'mPrivacyPolicyLayout'", LinearLayout.class);
    target.mCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'mCountry'", Spinner.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppbar = null;
    target.mPrivacyPolicyLayout = null;
    target.mCountry = null;

    // Dropping the target lets the fragment be garbage collected while this binding object still
    // exists.
    this.target = null;
  }
}
