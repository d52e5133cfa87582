/*
 * Animator callback for the fragment's compare container. When an animation ends, it detaches
 * itself from the container's property animator, so later animations started through animate()
 * don't call it again. The null check covers a container that has already been released.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.LinearLayout;

class CompareContainerAnimListener extends AnimatorListenerAdapter {
    final RunReviewVideoFragment fragment;

    CompareContainerAnimListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.mCompareContainer != null) {
            fragment.mCompareContainer.animate().setListener(null);
        }
    }
}
