/*
 * Binds the meter's car field to the R.id.car view when constructed and clears it on unbind.
 */
package com.melbevan.performance.android.experience.ui.drag;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class DragMeter_ViewBinding<T extends DragMeter> implements Unbinder {
  protected T target;

  public DragMeter_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the source view has no R.id.car child.
    target.car = Utils.findRequiredView(source, R.id.car, "field 'car'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so unbind may run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.car = null;

    this.target = null;
  }
}
