/*
 * Value listener that puts the runs screen into one of two states: true locks it for deletion and
 * false restores browsing. Every change touches the tabs, MainActivity.setDrawerOpen, four
 * buttons, pager swiping and fragment.selectionMode, and it sets that flag last.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.ui.utilities.BooleanValueListener;

/**
 * Switches the runs screen into and out of locked (delete) mode.
 */
class SelectionModeListener implements BooleanValueListener {

    final RunsMainFragment fragment;

    SelectionModeListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(boolean locked) {
        // The tab strip's first child holds the tab views. Each one gets a listener that consumes
        // touches while locked.
        LinearLayout layout = (LinearLayout) fragment.tabLayout.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // A new TouchLockListener is set on every tab on each call, for false as well as true,
            // and it replaces the one set before.
            layout.getChildAt(i).setOnTouchListener(new TouchLockListener(this, locked));
        }

        ((MainActivity) fragment.getActivity()).setDrawerOpen(locked);
        // The two branches are mirror images, so each call sets all four buttons fully, whatever
        // their state was.
        if (locked) {
            fragment.importButton.setVisibility(View.GONE);
            fragment.sortButton.setVisibility(View.GONE);
            fragment.deleteButton.setVisibility(View.VISIBLE);
            fragment.backButton.setVisibility(View.VISIBLE);
        } else {
            fragment.importButton.setVisibility(View.VISIBLE);
            fragment.sortButton.setVisibility(View.VISIBLE);
            fragment.deleteButton.setVisibility(View.GONE);
            fragment.backButton.setVisibility(View.GONE);
        }
        // Swiping is disabled while locked, so the page cannot change under the selection.
        fragment.viewPager.setSwipeable(!locked);
        // RunsMainBackKeyListener reads this flag to send Back to cancel locked mode instead of
        // leaving.
        fragment.selectionMode = locked;
    }
}
