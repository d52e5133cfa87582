/*
 * Animator listener that makes its view VISIBLE as soon as an animation starts, so an opening
 * reveal is seen from its first frame.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ShowOnAnimationStart extends AnimatorListenerAdapter {
    final View view;

    ShowOnAnimationStart(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        view.setVisibility(View.VISIBLE);
    }
}
