/*
 * Fills GaugeNeedleLayout's background, needle frame, red circle, red needle and progress bar
 * fields from the inflated gauge_needle_layout, and nulls them on unbind.
 * GaugeNeedleLayout.onFinishInflate triggers it through ButterKnife.bind before reading the
 * progress bar.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class GaugeNeedleLayout_ViewBinding<T extends GaugeNeedleLayout> implements Unbinder {
    protected T target;

    public GaugeNeedleLayout_ViewBinding(T target, View source) {
        this.target = target;
        // A missing id or a wrong view type makes each lookup throw, naming the field.
        target.gaugeBgFrame = Utils.findRequiredView(source, R.id.gauge_bg_frame, "field 'gaugeBgFrame'");
        target.gaugeNeedleFrame = Utils.findRequiredViewAsType(source, R.id.gauge_needle_frame, "field 'gaugeNeedleFrame'", FrameLayout.class);
        target.redCircle = Utils.findRequiredView(source, R.id.red_circle, "field 'redCircle'");
        target.redNeedle = Utils.findRequiredView(source, R.id.red_needle, "field 'redNeedle'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.gaugeBgFrame = null;
        target.gaugeNeedleFrame = null;
        target.redCircle = null;
        target.redNeedle = null;
        target.progressBar = null;
        this.target = null;
    }
}
