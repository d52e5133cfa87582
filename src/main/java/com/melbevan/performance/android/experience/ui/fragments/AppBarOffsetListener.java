/*
 * Copies each app bar offset change into the collapsingToolbarOffset field of the MainActivity
 * that hosts the given RunsMainFragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.AppBarLayout;

import com.melbevan.performance.android.experience.MainActivity;

// Stores the app bar offset in the activity
class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final RunsMainFragment fragment;

    AppBarOffsetListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment's activity is cast to MainActivity, so offsets must only arrive while the
     * fragment is attached to one.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        ((MainActivity) fragment.getActivity()).collapsingToolbarOffset = i;
    }

}
