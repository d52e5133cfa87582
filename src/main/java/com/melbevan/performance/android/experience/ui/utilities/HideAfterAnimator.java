/*
 * Animator listener that sets its view to GONE once an animation ends; the closing circular reveal
 * uses it.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideAfterAnimator extends AnimatorListenerAdapter {
    final View view;

    HideAfterAnimator(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
    }
}
