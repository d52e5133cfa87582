/*
 * Binds GeneralAppbar's toolbar field. The constructor finds R.id.toolbar under the given view as
 * a Toolbar, and findRequiredViewAsType throws if that view is absent or of another type. unbind
 * clears the field and the target, so a second unbind throws IllegalStateException.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class GeneralAppbar_ViewBinding<T extends GeneralAppbar> implements Unbinder {
  protected T target;

  public GeneralAppbar_ViewBinding(T target, View view) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;

    this.target = null;
  }
}
