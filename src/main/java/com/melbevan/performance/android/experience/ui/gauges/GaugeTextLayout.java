/*
 * Shows a value with a unit label, under one of two ids: the tach id gets the rpm string and any
 * other id a speed unit taken from DistanceUnits. The label is fixed once in onFinishInflate;
 * afterwards only setValue changes the text.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.DistanceUnits;

public class GaugeTextLayout extends LinearLayout {
    TextView labelText;
    TextView valueText;

    public GaugeTextLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public GaugeTextLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateLayout();
    }

    public GaugeTextLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.gauge_text_layout, this);
    }

    private boolean isTach() {
        return this.getId() == R.id.tach_text_layout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String speedSuffix;
        if (getContext() != null) {
            // The suffix loses its spaces and is upper-cased in the default locale, so a suffix "x
            // y" shows as "XY"; without a context the mph string is used instead.
            speedSuffix = new DistanceUnits(getContext()).getSpeedSuffix().replace(" ", "").toUpperCase();
        } else {
            speedSuffix = getResources().getString(R.string.mph);
        }
        // Binding must precede the label assignment, since it is what fills labelText.
        ButterKnife.bind(this);
        this.labelText.setText(this.isTach() ? getResources().getString(R.string.rpm) : speedSuffix);
    }

    public void setValue(String value) {
        this.valueText.setText(value);
    }
}
