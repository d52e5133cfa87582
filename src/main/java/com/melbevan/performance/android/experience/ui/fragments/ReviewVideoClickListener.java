/*
 * Click listener that navigates with code 15, passing the wrapped fragment's runId and backId as
 * they are at click time.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

class ReviewVideoClickListener implements View.OnClickListener{

    final RunReviewVideoFragment fragment;

    ReviewVideoClickListener(RunReviewVideoFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View view) {
        FragmentNavigator.navigateTo(15, false, fragment.getActivity(),
                fragment.runId, fragment.backId);
    }
}
