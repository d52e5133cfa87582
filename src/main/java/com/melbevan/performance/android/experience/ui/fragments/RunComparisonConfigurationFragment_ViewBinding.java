/*
 * Connects each view field of RunComparisonConfigurationFragment to its view in the inflated
 * layout, and clears the fields again. The constructor looks up every id with
 * findRequiredViewAsType, which fails if the view is missing or has another type. unbind nulls
 * every field and then the target, so a second call throws IllegalStateException.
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

public class RunComparisonConfigurationFragment_ViewBinding<T extends RunComparisonConfigurationFragment> implements Unbinder {
    protected T target;

    /**
     * Expects the root view inflated from the fragment's layout; each description string names the
     * field in a failure message.
     */
    public RunComparisonConfigurationFragment_ViewBinding(T t, View view) {
        this.target = t;
        t.mTextHeaderTrackName = Utils.findRequiredViewAsType(view, R.id.txt_header_track_name, "field 'mTextHeaderTrackName'", TextView.class);
        t.mSpinnerRunA = Utils.findRequiredViewAsType(view, R.id.spinner_run_name_A, "field 'mSpinnerRunA'", Spinner.class);
        t.mSpinnerLapA = Utils.findRequiredViewAsType(view, R.id.spinner_A_buttom, "field 'mSpinnerLapA'", Spinner.class);
        t.mSpinnerRunB = Utils.findRequiredViewAsType(view, R.id.spinner_B_top, "field 'mSpinnerRunB'", Spinner.class);
        t.mSpinnerLapB = Utils.findRequiredViewAsType(view, R.id.spinner_B_buttom, "field 'mSpinnerLapB'", Spinner.class);
        t.mSpinnerGraphType = Utils.findRequiredViewAsType(view, R.id.spinner_graph_type, "field 'mSpinnerGraphType'", Spinner.class);
        // Bound like the rest even though the fragment hides this button with GONE.
        t.mRunReviewCompareButton = Utils.findRequiredViewAsType(view, R.id.run_review_compare, "field 'mRunReviewCompareButton'", ImageButton.class);
        t.mButtonCompare = Utils.findRequiredViewAsType(view, R.id.btn_compare, "field 'mButtonCompare'", Button.class);
        t.mButtonCancel = Utils.findRequiredViewAsType(view, R.id.btn_cancel, "field 'mButtonCancel'", Button.class);
        t.mButtonExitCompare = Utils.findRequiredViewAsType(view, R.id.btn_exit_compare, "field 'mButtonExitCompare'", Button.class);
        t.mButtonBack = Utils.findRequiredViewAsType(view, R.id.run_review_compare_back, "field 'mButtonBack'", ImageButton.class);
        t.mGraphTypeSpinnerBox = Utils.findRequiredViewAsType(view, R.id.ll_graph_type_box, "field 'mGraphTypeSpinnerBox'", LinearLayout.class);
        t.mCompareConfigLayout = Utils.findRequiredViewAsType(view, R.id.compare_config_layout, "field 'mCompareConfigLayout'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        T t = this.target;
        // A null target marks the bindings as already cleared; the fragment calls this once from
        // onDestroy through its unbinder.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.mTextHeaderTrackName = null;
        t.mSpinnerRunA = null;
        t.mSpinnerLapA = null;
        t.mSpinnerRunB = null;
        t.mSpinnerLapB = null;
        t.mSpinnerGraphType = null;
        t.mRunReviewCompareButton = null;
        t.mButtonCompare = null;
        t.mButtonCancel = null;
        t.mButtonExitCompare = null;
        t.mButtonBack = null;
        t.mGraphTypeSpinnerBox = null;
        t.mCompareConfigLayout = null;
        this.target = null;
    }
}
