/*
 * Tab listener for the review map screen that turns a selected tab into a navigation action on the
 * fragment. Unselect and reselect events do nothing.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;

class ReviewMapTabListener implements TabLayout.OnTabSelectedListener {
    final RunReviewMapFragment fragment;

    ReviewMapTabListener(RunReviewMapFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        int idx = tab.getPosition();

        // Tab 0 navigates with action 13 only when the run has video, and tab 2 uses action 14.
        // Every other case, including tab 0 without video, selects tab 1.
        if (idx == 0 && fragment.hasVideo) {
            fragment.navigateForAction(13);
        } else if (idx == 2) {
            fragment.navigateForAction(14);
        } else {
            fragment.mTabLayout.getTabAt(1).select();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
