/*
 * ViewPager whose page swiping can be switched off. While it is off, the pager neither intercepts
 * touches nor scrolls, so touches go to child views.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleSwipeViewPager extends ViewPager {

    private boolean swipeable = true;

    public ToggleSwipeViewPager(Context context) {
        super(context);
    }

    public ToggleSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Swiping between pages only works while swipeable is set
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuiting skips super entirely, so no drag handling runs while swiping is off;
        // setSwipeable takes effect on the next event.
        return swipeable && super.onTouchEvent(event);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
