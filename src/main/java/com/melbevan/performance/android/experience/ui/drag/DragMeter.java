/*
 * Slides a car view across this frame by a fraction of the free width: every constructor inflates
 * the layout into the frame, car is bound after inflation, and each size change reapplies the
 * fraction stored in the view tag.
 */
package com.melbevan.performance.android.experience.ui.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.melbevan.performance.android.experience.R;

public class DragMeter extends FrameLayout {

    View car;

    public DragMeter(Context context) {
        super(context);
        initView();
    }

    public DragMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.drag_meter, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The tag must be a String holding a float such as "0.5"; a null, non-String or
        // unparseable tag throws here.
        setPercentage(Float.parseFloat((String) getTag()));
    }

    public void setPercentage(float percentage) {
        // Free width times percentage, e.g. a 500 px meter, a 100 px car and 0.25 give 100 px; car
        // must already be bound.
        float amountToTranslate = (getMeasuredWidth() - car.getMeasuredWidth()) * percentage;
        car.setTranslationX(amountToTranslate);
    }

}
