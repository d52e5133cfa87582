/*
 * Turns each app bar scroll offset into a percentage of the total scroll range. Crossing 20
 * percent shrinks the avatar and fades in the toolbar menu, and falling back reverses both. The
 * shared expanded flag makes each animation start once per crossing.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.support.design.widget.AppBarLayout;

class DashboardAppbarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    final DashboardAppbar appbar;

    DashboardAppbarOffsetListener(final DashboardAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {

        // The scroll range is read on the first callback and cached on the appbar for later calls.
        if (appbar.appbarOffset == 0) {
            appbar.appbarOffset = appBarLayout.getTotalScrollRange();
        }

        // For example, an offset of -150 with a range of 300 gives 50 percent.
        final int percentage = (Math.abs(verticalOffset) * 100) / appbar.appbarOffset;

        if (percentage >= 20 && appbar.expanded) {
            appbar.expanded = false;

            appbar.avatar.animate()
                    .scaleY(0)
                    .scaleX(0)
                    .setDuration(200)
                    .start();
            appbar.toolbarMenu.animate()
                    .alpha(1.0f)
                    .start();
        }
        if (percentage <= 20 && !appbar.expanded) {
            appbar.expanded = true;

            appbar.avatar.animate()
                    .scaleY(1.0f)
                    .scaleX(1.0f)
                    .start();
            appbar.toolbarMenu.animate()
                    .alpha(0f)
                    .start();
        }
    }

}
