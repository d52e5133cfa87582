/*
 * Click listener built from a LoginFragment_ViewBinding and a LoginFragment.
 * DebouncingOnClickListener filters rapid repeat clicks and calls doClick, which hands the view to
 * the fragment's do-not-sell handler.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards a debounced click to doNotSellText_OnClick; repeat clicks that arrive in quick
 * succession are ignored.
 */
class LoginDoNotSellClickListener extends DebouncingOnClickListener {
  final LoginFragment_ViewBinding binding;
  final LoginFragment fragment;

  LoginDoNotSellClickListener(LoginFragment_ViewBinding loginFragment_ViewBinding,
                             LoginFragment loginFragment) {
    this.binding = loginFragment_ViewBinding;
    this.fragment = loginFragment;
  }

  @Override
  public void doClick(View view) {
    this.fragment.doNotSellText_OnClick(view);
  }
}
