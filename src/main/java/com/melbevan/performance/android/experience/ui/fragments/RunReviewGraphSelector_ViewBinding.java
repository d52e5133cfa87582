/*
 * Assigns RunReviewGraphSelector's six view fields from the inflated selector layout and sets them
 * back to null on unbind. A missing id or wrong view type makes findRequiredViewAsType throw
 * IllegalStateException while the view is being created.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class RunReviewGraphSelector_ViewBinding<T extends RunReviewGraphSelector> implements Unbinder {
  protected T target;

  public RunReviewGraphSelector_ViewBinding(T target, View source) {
    this.target = target;

    // The back arrow uses run_review_compare_back, one of the ids the selector's onClick switches
    // on.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.run_review_compare_back, "field 'mBackButton'", ImageButton.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.review_performance_data_cancel, "field 'mCancelButton'", Button.class);
    // Named the compare button, but bound to review_performance_data_update, the id onClick treats
    // as applying the chosen graph.
    target.mCompareButton = Utils.findRequiredViewAsType(source, R.id.review_performance_data_update, "field 'mCompareButton'", Button.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.review_performance_data_types, "field 'mSpinner'", Spinner.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.txt_toolbarTitle, "field 'mToolbarTitle'", TextView.class);
    target.mGraphSelectorLayout = Utils.findRequiredViewAsType(source, R.id.graph_selector_layout, "field 'mGraphSelectorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackButton = null;
    target.mCancelButton = null;
    target.mCompareButton = null;
    target.mSpinner = null;
    target.mToolbarTitle = null;
    target.mGraphSelectorLayout = null;

    this.target = null;
  }
}
