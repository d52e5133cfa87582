/*
 * Fills RunListFragment.sortByString from the sort_by string resource, using the given context.
 * Unbinding drops only the reference to the fragment, and a second unbind throws
 * IllegalStateException.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;

public class RunListFragment_ViewBinding<T extends RunListFragment> implements Unbinder {
  protected T target;

  @Deprecated
  public RunListFragment_ViewBinding(T target, View source) {
    // The view form only takes the view's context and passes it to the context constructor.
    this(target, source.getContext());
  }

  public RunListFragment_ViewBinding(T target, Context context) {
    this.target = target;

    target.sortByString = context.getResources().getString(R.string.sort_by);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
