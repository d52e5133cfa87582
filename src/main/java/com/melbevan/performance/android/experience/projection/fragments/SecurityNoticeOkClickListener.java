/*
 * Routes a debounced click on the security notice's OK control to
 * ProjectedSecurityNoticeFragment.onOk. That method takes no arguments, so the clicked view is not
 * passed on.
 */
package com.melbevan.performance.android.experience.projection.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SecurityNoticeOkClickListener extends DebouncingOnClickListener {

  final ProjectedSecurityNoticeFragment_ViewBinding binding;
  final ProjectedSecurityNoticeFragment fragment;

  SecurityNoticeOkClickListener(ProjectedSecurityNoticeFragment_ViewBinding binding,
      final ProjectedSecurityNoticeFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onOk();
  }
}
