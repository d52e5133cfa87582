/*
 * Fills GaugeLayout's eight package-private child fields by looking up their ids in the inflated
 * view, and clears them again on unbind. ButterKnife.bind in GaugeLayout.onFinishInflate creates
 * it, so the lookups run after the gauge_layout children exist.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class GaugeLayout_ViewBinding<T extends GaugeLayout> implements Unbinder {
    protected T target;

    public GaugeLayout_ViewBinding(T target, View view) {
        this.target = target;
        // Each required lookup throws if its id is absent or holds the wrong view type, with the
        // quoted field name in the message, so the layout must contain all eight ids.
        target.tachNeedle = Utils.findRequiredViewAsType(view, R.id.tach_needle_layout, "field 'tachNeedle'", GaugeNeedleLayout.class);
        target.tachText = Utils.findRequiredViewAsType(view, R.id.tach_text_layout, "field 'tachText'", GaugeTextLayout.class);
        target.speedNeedle = Utils.findRequiredViewAsType(view, R.id.speed_needle_layout, "field 'speedNeedle'", GaugeNeedleLayout.class);
        target.speedText = Utils.findRequiredViewAsType(view, R.id.speed_text_layout, "field 'speedText'", GaugeTextLayout.class);
        target.brakeLevel = Utils.findRequiredViewAsType(view, R.id.brake_level, "field 'brakeLevel'", GaugeLevelLayout.class);
        target.throttleLevel = Utils.findRequiredViewAsType(view, R.id.throttle_level, "field 'throttleLevel'", GaugeLevelLayout.class);
        target.steeringWheel = Utils.findRequiredView(view, R.id.steeringwheel, "field 'steeringWheel'");
        target.gearText = Utils.findRequiredViewAsType(view, R.id.gear, "field 'gearText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, since the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.tachNeedle = null;
        target.tachText = null;
        target.speedNeedle = null;
        target.speedText = null;
        target.brakeLevel = null;
        target.throttleLevel = null;
        target.steeringWheel = null;
        target.gearText = null;
        this.target = null;
    }
}
