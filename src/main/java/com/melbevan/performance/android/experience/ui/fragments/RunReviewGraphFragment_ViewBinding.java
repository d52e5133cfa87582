/*
 * Finds each view RunReviewGraphFragment needs in the inflated layout and assigns it to the
 * matching field. Butter Knife's findRequiredViewAsType throws IllegalStateException when an id is
 * missing or the view has the wrong type, and the quoted field name appears in that error.
 * Unbinding sets every bound field back to null so the fragment holds no views after its view is
 * torn down.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class RunReviewGraphFragment_ViewBinding<T extends RunReviewGraphFragment> implements Unbinder {
  protected T target;

  public RunReviewGraphFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The selector button is bound to the review_performance_data_cancel id, and the configure
    // button to run_review_compare. RunReviewGraphSelector binds the same ids to its cancel button
    // and its hidden compare icon.
    target.mGraphTypeSelector = Utils.findRequiredViewAsType(source, R.id.review_performance_data_cancel, "field 'mGraphTypeSelector'", Button.class);
    target.mConfigureRuns = Utils.findRequiredViewAsType(source, R.id.run_review_compare, "field 'mConfigureRuns'", ImageButton.class);
    target.mButtonBack = Utils.findRequiredViewAsType(source, R.id.run_review_compare_back, "field 'mButtonBack'", ImageButton.class);
    target.mChart = Utils.findRequiredViewAsType(source, R.id.layout_plot, "field 'mChart'", LinearLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.run_review_graph_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.run_review_toolbar_tablayout, "field 'mTabLayout'", TabLayout.class);
    // The three label fields take the ids graph_data_name_1 to _3: field suffixes start at 0, id
    // suffixes at 1.
    target.mTextDataName0 = Utils.findRequiredViewAsType(source, R.id.graph_data_name_1, "field 'mTextDataName0'", TextView.class);
    target.mTextDataName1 = Utils.findRequiredViewAsType(source, R.id.graph_data_name_2, "field 'mTextDataName1'", TextView.class);
    target.mTextDataName2 = Utils.findRequiredViewAsType(source, R.id.graph_data_name_3, "field 'mTextDataName2'", TextView.class);
    target.mRunAData = Utils.findRequiredViewAsType(source, R.id.run_A_data, "field 'mRunAData'", LinearLayout.class);
    target.mRunBData = Utils.findRequiredViewAsType(source, R.id.run_B_data, "field 'mRunBData'", LinearLayout.class);
    target.mCompareContainer = Utils.findRequiredViewAsType(source, R.id.compare_container, "field 'mCompareContainer'", LinearLayout.class);
    target.mBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'mBottomBarLayout'", RelativeLayout.class);
    // Typed only as View, so findRequiredView does no class check on the divider.
    target.mDataBoxDivider = Utils.findRequiredView(source, R.id.view_center_divider, "field 'mDataBoxDivider'");
    target.mGraphLoadingSpinner = Utils.findRequiredViewAsType(source, R.id.seekingLoading, "field 'mGraphLoadingSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Second unbind fails fast because the target reference was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGraphTypeSelector = null;
    target.mConfigureRuns = null;
    target.mButtonBack = null;
    target.mChart = null;
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mTextDataName0 = null;
    target.mTextDataName1 = null;
    target.mTextDataName2 = null;
    target.mRunAData = null;
    target.mRunBData = null;
    target.mCompareContainer = null;
    target.mBottomBarLayout = null;
    target.mDataBoxDivider = null;
    target.mGraphLoadingSpinner = null;

    // Cleared last, so a later unbind call hits the check above.
    this.target = null;
  }
}
