/*
 * Combines the dashboard gauges into one view. Each constructor inflates gauge_layout into itself,
 * and onFinishInflate binds the children through ButterKnife. The setters then forward live values
 * to the tach and speed needles and texts, the brake and throttle bars, the gear text and the
 * steering wheel. Only the two-argument constructor, used when inflating from XML, reads the
 * GaugeStyle attribute. The setters need binding to have happened, since the child fields are null
 * before it.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class GaugeLayout extends RelativeLayout {
    GaugeLevelLayout brakeLevel;
    TextView gearText;
    GaugeNeedleLayout speedNeedle;
    GaugeTextLayout speedText;
    View steeringWheel;
    GaugeNeedleLayout tachNeedle;
    GaugeTextLayout tachText;
    GaugeLevelLayout throttleLevel;

    private boolean styleEnabled;

    public GaugeLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public GaugeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.GaugeStyle, 0, 0);
        try {
            // Reads the first GaugeStyle attribute, defaulting to false; recycling in finally
            // releases the TypedArray even if reading fails.
            styleEnabled = array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
        inflateLayout();
    }

    public GaugeLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.gauge_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come before the style check, because it is what fills the needle fields.
        ButterKnife.bind(this);
        if (styleEnabled) {
            tachNeedle.updateBackground();
            speedNeedle.updateBackground();
        }
    }

    public void setBrakeLevel(float brake) {
        GaugeLevelLayout brakeLevel = this.brakeLevel;
        // Values up to 0.05 show as an empty bar: 0.04 gives 0, while 0.06 passes through
        // unchanged.
        float f = brake > 0.05 ? brake : 0.0f;
        brakeLevel.setPercentage(f);
    }

    public void setGear(String gear) {
        this.gearText.setText(gear);
    }

    public void setSpeedNeedle(float percent) {
        this.speedNeedle.setPercentage(percent);
    }

    public void setSpeedText(String speedText) {
        this.speedText.setValue(speedText);
    }

    public void setSteeringWheel(float steering) {
        // The value is applied directly as a rotation in degrees.
        this.steeringWheel.setRotation(steering);
    }

    public void setTachNeedle(float percent) {
        this.tachNeedle.setPercentage(percent);
    }

    public void setTachText(String tachText) {
        this.tachText.setValue(tachText);
    }

    public void setThrottleLevel(float throttle) {
        this.throttleLevel.setPercentage(throttle);
    }
}
