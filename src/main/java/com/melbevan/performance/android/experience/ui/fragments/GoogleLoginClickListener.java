/*
 * Forwards clicks on the login button bound by LoginFragment_ViewBinding to the fragment's
 * googleLoginButton_OnClick; the butterknife base class filters rapid repeat clicks and calls
 * doClick only for those it accepts.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class GoogleLoginClickListener extends DebouncingOnClickListener {
  final LoginFragment_ViewBinding binding;
  final LoginFragment fragment;

  GoogleLoginClickListener(LoginFragment_ViewBinding loginFragment_ViewBinding,
                           LoginFragment loginFragment) {
    this.binding = loginFragment_ViewBinding;
    this.fragment = loginFragment;
  }

  @Override
  public void doClick(View view) {
    this.fragment.googleLoginButton_OnClick(view);
  }
}
