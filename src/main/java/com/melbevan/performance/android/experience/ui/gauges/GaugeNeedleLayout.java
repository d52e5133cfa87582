/*
 * Draws a round gauge whose needle rotates by percentage times maxAngle degrees. A progress bar
 * advances by the same degree count from its initial progress, and a red circle fades in above
 * redThreshold degrees. The view id tells the tach from the speed gauge: the speed gauge gets the
 * more-spoked ring at inflation. updateBackground, called by GaugeLayout when its style is on,
 * switches either gauge to a clear ring.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class GaugeNeedleLayout extends FrameLayout {
    View gaugeBgFrame;
    FrameLayout gaugeNeedleFrame;
    int baseProgress;
    int maxAngle = 148;
    ProgressBar progressBar;
    View redCircle;
    int redThreshold = 100;
    View redNeedle;

    public GaugeNeedleLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public GaugeNeedleLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateLayout();
    }

    public GaugeNeedleLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.gauge_needle_layout, this);
    }

    private boolean isTach() {
        return this.getId() == R.id.tach_needle_layout;
    }

    public void updateBackground() {
        int background;
        if (this.isTach()) {
            background = R.drawable.ring_with_spokes_clear;
        } else {
            background = R.drawable.ring_with_more_spokes_clear;
        }
        this.gaugeBgFrame.setBackgroundResource(background);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        if (!this.isTach()) {
            this.gaugeBgFrame.setBackgroundResource(R.drawable.ring_with_more_spokes);
        }
        // Stores the layout's starting progress so setPercentage adds its degrees on top of it.
        this.baseProgress = this.progressBar.getProgress();
    }

    public void setPercentage(float percentage) {
        float degrees = percentage * this.maxAngle;
        this.gaugeNeedleFrame.setRotation(degrees);
        // The cast truncates: 0.5 gives 74 degrees and progress of base plus 74.
        this.progressBar.setProgress((int) degrees + this.baseProgress);
        float alpha = 0.0f;
        // With the defaults, 124 degrees gives -(24 / -48) = 0.5 alpha and 148 gives 1; at or
        // below 100 the circle stays hidden.
        if (degrees > (float) this.redThreshold) {
            int i = this.redThreshold;
            // Fades the red circle in between the threshold and the maximum angle
            alpha = -((degrees - i) / (i - this.maxAngle));
        }
        this.redCircle.setAlpha(alpha);
    }
}
