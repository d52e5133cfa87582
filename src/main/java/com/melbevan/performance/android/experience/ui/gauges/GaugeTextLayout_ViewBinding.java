/*
 * Fills GaugeTextLayout's label and value text fields by id and clears them on unbind. Each lookup
 * throws if its id is missing or not a TextView, and a second unbind throws.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melbevan.performance.android.experience.R;

public class GaugeTextLayout_ViewBinding<T extends GaugeTextLayout> implements Unbinder {
    protected T target;

    public GaugeTextLayout_ViewBinding(T target, View source) {
        this.target = target;
        target.labelText = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelText'", TextView.class);
        target.valueText = Utils.findRequiredViewAsType(source, R.id.value, "field 'valueText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.labelText = null;
        target.valueText = null;
        this.target = null;
    }
}
