/*
 * Binds the import appbar's required toolbar view into its target's field when constructed,
 * failing if the id is missing or of the wrong type, and clears the field on unbind.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class ToggleImportAppbar_ViewBinding<T extends ToggleImportAppbar> implements Unbinder {
  protected T target;

  public ToggleImportAppbar_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;

    this.target = null;
  }
}
