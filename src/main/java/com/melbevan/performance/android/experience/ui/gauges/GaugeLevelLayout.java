/*
 * Draws a vertical level bar for brake or throttle. It inflates gauge_level_layout and receives
 * its frame, its images and two pixel dimensions from its ButterKnife binding. setPercentage then
 * resizes the on frame in fixed steps. A view with the throttle_level id swaps in the throttle
 * images.
 */
package com.melbevan.performance.android.experience.ui.gauges;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class GaugeLevelLayout extends FrameLayout {
    ImageView offImage;
    int height;
    int increment;
    FrameLayout onFrame;
    ImageView onImage;

    public GaugeLevelLayout(Context context) {
        super(context);
        inflateLayout();
    }

    public GaugeLevelLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.inflateLayout();
    }

    public GaugeLevelLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.gauge_level_layout, this);
    }

    private boolean isThrottle() {
        return this.getId() == R.id.throttle_level;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        if (isThrottle()) {
            this.onImage.setImageResource(R.drawable.hmi_throttle_on);
            this.offImage.setImageResource(R.drawable.hmi_throttle_off);
        }
    }

    public void setPercentage(float percentage) {
        // bottomMargin is passed as the frame's height, rounded to whole increments: with height
        // 200, increment 20 and 0.47, 0.47*200/20 = 4.7 rounds to 5, giving 100 px. Values above 1
        // give more than height.
        int bottomMargin = Math.round(percentage * (float) this.height / (float) this.increment) * this.increment;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bottomMargin, 80);
        this.onFrame.setLayoutParams(layoutParams);
    }
}
