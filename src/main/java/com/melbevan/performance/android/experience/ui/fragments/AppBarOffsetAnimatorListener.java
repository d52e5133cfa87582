/*
 * Animates the app bar's scroll offset frame by frame. Each animator update writes the animated
 * integer into the AppBarLayout behavior as its top-and-bottom offset, then requests a layout so
 * the new offset is drawn.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;

class AppBarOffsetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    final RunsMainFragment fragment;

    final AppBarLayout.Behavior behavior;

    AppBarOffsetAnimatorListener(RunsMainFragment fragment, AppBarLayout.Behavior behavior) {
        this.fragment = fragment;
        this.behavior = behavior;
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator built with integer values, such as one from
        // ValueAnimator.ofInt.
        behavior.setTopAndBottomOffset((Integer) animation.getAnimatedValue());
        fragment.appBarLayout.requestLayout();
    }
}
