/*
 * Binds the RecyclerView with id run_info into the fragment's mRecyclerView on construction and
 * clears it on unbind; a second unbind throws IllegalStateException.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class RunDetailFragment_ViewBinding<T extends RunDetailFragment> implements Unbinder {
  protected T target;

  public RunDetailFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is absent or of another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.run_info, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
