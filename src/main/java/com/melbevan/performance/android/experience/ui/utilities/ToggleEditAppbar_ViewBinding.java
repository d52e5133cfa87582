/*
 * Binds ToggleEditAppbar's toolbar, toggle button and toggle background by id, and sends toggle
 * clicks to onToggleClicked. ButterKnife.bind creates it in the app bar's onFinishInflate. A
 * missing id fails when binding. unbind clears the fields and the listener, and a second call
 * throws.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class ToggleEditAppbar_ViewBinding<T extends ToggleEditAppbar> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the toggle's click listener.
   */
  private View viewToggleButton;

  public ToggleEditAppbar_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.toggle_button, "field 'mToggleButton' and method 'onToggleClicked'");
    target.mToggleButton = Utils.castView(view, R.id.toggle_button, "field 'mToggleButton'", ImageButton.class);
    viewToggleButton = view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onToggleClicked();
      }
    });
    target.mToggleBackground = Utils.findRequiredViewAsType(source, R.id.toggle_on_bg, "field 'mToggleBackground'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mToggleButton = null;
    target.mToggleBackground = null;

    // Removing the listener drops the toggle view's reference to the app bar.
    viewToggleButton.setOnClickListener(null);
    viewToggleButton = null;

    this.target = null;
  }
}
