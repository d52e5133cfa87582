package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;

/**
 * Opens the review screen for the selected tab; while location mode is off the first tab
 * stays selected.
 */
class VideoTabListener implements TabLayout.OnTabSelectedListener {

    final RunReviewVideoFragment fragment;

    VideoTabListener(RunReviewVideoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only tabs 1 and 2 open a review screen. Tab 0 does nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (fragment.locationMode != RunReviewVideoFragment.LOCATION_MODE_OFF) {
            switch (position) {
                case 0:
                    break;
                case 1:
                    fragment.openReviewScreen(12);
                    break;
                case 2:
                    fragment.openReviewScreen(14);
                    break;
            }
        } else {
            // Tab 0 is already selected at this point in the common case, which fires
            // onTabReselected rather than onTabSelected, so this does not recurse.
            fragment.mTabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // do nothing
    }
}
