/*
 * Binds the search appbar's toolbar, toggle button, reveal background and search view to the
 * target's fields, failing if a required view is missing or has the wrong type. The toggle button
 * also gets a click listener that calls onEditClicked. unbind nulls the fields and removes that
 * listener.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class ToggleSearchAppbar_ViewBinding<T extends ToggleSearchAppbar> implements Unbinder {
  protected T target;

  private View toggleButtonView;

  public ToggleSearchAppbar_ViewBinding(final T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    View toggleButton = Utils.findRequiredView(source, R.id.toggle_button, "field 'mToggleButton' and method 'onEditClicked'");
    target.mToggleButton = Utils.castView(toggleButton, R.id.toggle_button, "field 'mToggleButton'", ImageButton.class);
    // Kept here so unbind can still detach the click listener after the target's field has been
    // cleared.
    toggleButtonView = toggleButton;
    toggleButton.setOnClickListener(new SearchEditClickListener(this, target));
    target.mToggleBackground = Utils.findRequiredViewAsType(source, R.id.toggle_on_bg, "field 'mToggleBackground'", FrameLayout.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mToggleButton = null;
    target.mToggleBackground = null;
    target.mSearchView = null;

    toggleButtonView.setOnClickListener(null);
    toggleButtonView = null;

    this.target = null;
  }
}
