/*
 * Copies the sort_by string resource into the fragment's sortByString; the deprecated View
 * constructor only passes on the view's Context.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.melbevan.performance.android.experience.R;

/**
 * Fragment view binding.
 */

public class TrackListFragment_ViewBinding<T extends TrackListFragment> implements Unbinder {
  protected T target;

  @Deprecated
  public TrackListFragment_ViewBinding(T target, View source) {
    this(target, source.getContext());
  }

  public TrackListFragment_ViewBinding(T target, Context context) {
    this.target = target;

    target.sortByString = context.getResources().getString(R.string.sort_by);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind only clears target, so sortByString stays set; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
