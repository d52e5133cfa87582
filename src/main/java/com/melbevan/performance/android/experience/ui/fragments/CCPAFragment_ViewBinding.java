/*
 * Attaches click listeners to the do-not-sell text and the done view of the fragment's layout, and
 * keeps both views so that unbind can detach the listeners again.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class CCPAFragment_ViewBinding<T extends CCPAFragment> implements Unbinder {
  protected T target;

  private View doNotSellTextView;

  private View doneView;

  public CCPAFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.do_not_sell_text, "method 'doNotSellText_OnClick'");
    doNotSellTextView = view;
    // Each listener is given this binding and the target fragment.
    view.setOnClickListener(new DoNotSellClickAction(this, target));
    view = Utils.findRequiredView(source, R.id.tv_done, "method 'done_OnClick'");
    doneView = view;
    view.setOnClickListener(new DoneClickListener(this, target));
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Listeners are removed before the view references are dropped, because a nulled field could
    // no longer reach its view; calling unbind twice throws.
    doNotSellTextView.setOnClickListener(null);
    doNotSellTextView = null;
    doneView.setOnClickListener(null);
    doneView = null;

    this.target = null;
  }
}
