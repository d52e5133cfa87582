/*
 * Connects LoginFragment to its layout. The constructor looks up the appbar and two clickable
 * views in source and attaches click listeners that call back into the target. unbind reverses
 * each step and clears the target, so a second unbind throws IllegalStateException.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.GeneralAppbar;

public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  /**
   * These two views are kept only so unbind can detach their listeners.
   */
  private View viewGoogleLogin;

  private View viewDoNotSell;

  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is absent from source; the quoted text names the field
    // or method in that error.
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.fragment_appbar, "field 'mAppbar'", GeneralAppbar.class);
    view = Utils.findRequiredView(source, R.id.google_login, "method 'googleLoginButton_OnClick'");
    viewGoogleLogin = view;
    view.setOnClickListener(new GoogleLoginClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.do_not_sell_text, "method 'doNotSellText_OnClick'");
    viewDoNotSell = view;
    view.setOnClickListener(new LoginDoNotSellClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppbar = null;

    viewGoogleLogin.setOnClickListener(null);
    viewGoogleLogin = null;
    viewDoNotSell.setOnClickListener(null);
    viewDoNotSell = null;

    // Clearing the target last makes any later unbind call fail the check above.
    this.target = null;
  }
}
