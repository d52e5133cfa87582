/*
 * Tab handler for the run review graph. It reads the run, lap, comparison and position fields of
 * RunReviewGraphFragment when a tab is picked and passes them to FragmentNavigator. Whether a
 * comparison run exists decides which argument list is used. A return after each navigation keeps
 * control from reaching the fallback that selects the third tab.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.TabLayout;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
 * Sends tab picks on the run review screen to other screens, using the run state held by the
 * fragment. Tab 0 navigates to destination 13 and tab 1 to destination 12.
 */
class RunReviewGraphTabListener implements TabLayout.OnTabSelectedListener {
    final RunReviewGraphFragment reviewFragment;

    RunReviewGraphTabListener(RunReviewGraphFragment reviewGraphFragment) {
        this.reviewFragment = reviewGraphFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final int position = tab.getPosition();
        if (position == 0) {
            // Without video, the first tab does not navigate and control drops to the fallback
            // below.
            if (this.reviewFragment.hasVideo) {
                // A compareRunId of -1 means there is no comparison run. Only with a comparison
                // run are lap indices and the compare run id passed on.
                if (this.reviewFragment.compareRunId != -1L) {
                    // This call passes the position as runElapsed plus currentPosition, and adds
                    // lapTimestamp, which the single-run call does not pass.
                    FragmentNavigator.navigateTo(13, false, this.reviewFragment.getActivity(), new Object[]{this.reviewFragment.runId, (long) this.reviewFragment.lapIndex, this.reviewFragment.compareRunId, (long) this.reviewFragment.compareLapIndex, this.reviewFragment.runElapsed + this.reviewFragment.currentPosition, this.reviewFragment.currentGraph, true, this.reviewFragment.lapTimestamp, this.reviewFragment.backId, 1});
                }
                else {
                    FragmentNavigator.navigateTo(13, false, this.reviewFragment.getActivity(), this.reviewFragment.runId, this.reviewFragment.currentPosition, this.reviewFragment.currentGraph, true, this.reviewFragment.backId, 1);
                }
                // The return skips the fallback below, which would select the third tab.
                return;
            }
        }
        else if (position == 1) {
            // Same comparison test as on the first tab, but this destination navigates whether or
            // not there is video.
            if (this.reviewFragment.compareRunId != -1L) {
                // Unlike the first tab's comparison call, this passes currentPosition without
                // runElapsed and passes no lapTimestamp.
                FragmentNavigator.navigateTo(12, false, this.reviewFragment.getActivity(), this.reviewFragment.runId, (long) this.reviewFragment.lapIndex, this.reviewFragment.compareRunId, (long) this.reviewFragment.compareLapIndex, this.reviewFragment.currentPosition, this.reviewFragment.currentGraph, true, this.reviewFragment.backId, 1);
            }
            else {
                FragmentNavigator.navigateTo(12, false, this.reviewFragment.getActivity(), this.reviewFragment.runId, this.reviewFragment.currentPosition, this.reviewFragment.currentGraph, true, this.reviewFragment.backId, 1);
            }
            // Returning here likewise keeps the second tab from reaching the fallback.
            return;
        }
        // Any other tab, or the first tab while it is disabled, falls back to the third tab
        this.reviewFragment.mTabLayout.getTabAt(2).select();
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    /**
     * Reselecting the current tab does nothing, so tapping it again does not navigate a second
     * time.
     */
    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }
}
