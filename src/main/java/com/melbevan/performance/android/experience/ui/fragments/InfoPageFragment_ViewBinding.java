/*
 * Sets up InfoPageFragment's three ButterKnife view fields and routes clicks on do_not_sell_text
 * through DoNotSellClickListener; unbind reverses all of it.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

public class InfoPageFragment_ViewBinding<T extends InfoPageFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View doNotSellView;

  public InfoPageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.title_appbar, "field 'mAppbar'", GeneralAppbar.class);
    target.mPrivacyPolicyLayout = Utils.findRequiredViewAsType(source, R.id.privacy_policy_layout, "field 'mPrivacyPolicyLayout'", LinearLayout.class);
    target.mCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'mCountry'", Spinner.class);
    // The quoted text names the method for error messages; the view is found but its type is not
    // checked, because only a click listener is attached.
    doNotSellView = Utils.findRequiredView(source, R.id.do_not_sell_text, "method 'doNotSellText_OnClick'");
    // The listener gets both this binding and the target.
    doNotSellView.setOnClickListener(new DoNotSellClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppbar = null;
    target.mPrivacyPolicyLayout = null;
    target.mCountry = null;

    // Removing the listener stops later clicks from reaching a fragment that has been unbound.
    doNotSellView.setOnClickListener(null);
    doNotSellView = null;

    this.target = null;
  }
}
