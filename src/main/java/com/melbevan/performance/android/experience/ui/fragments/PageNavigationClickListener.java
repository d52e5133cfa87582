/*
 * Sends a click to the sort options of the list the view pager is showing: page 0 goes to the run
 * list and page 1 to the track list.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

/**
* <p>{@code PageNavigationClickListener} forwards the click to the list fragment of the current page</p>
* {@see View.OnClickListener}
*/
class PageNavigationClickListener implements View.OnClickListener {
    final RunsMainFragment fragment;
    PageNavigationClickListener(RunsMainFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the toolbar menu is fully transparent.
        if (fragment.toolbarMenu.getAlpha() == 0.0f) return;

        final int currentPage = fragment.viewPager.getCurrentItem();

        // On any other page, or when that list fragment is still null, the click does nothing.
        if (currentPage == 0) {
            if (RunsMainFragment.runListFragment != null) {
                RunsMainFragment.runListFragment.openSortDialog();
            }
        } else if (currentPage == 1) {
            if (RunsMainFragment.trackListFragment != null) {
                RunsMainFragment.trackListFragment.showSortOptions();
            }
        }
    }
}
