package com.roughike.bottombar;

/**
 * Stand-in for roughike BottomBar 1.x's OnTabClickListener (not served): told which tab is chosen.
 */
public interface OnTabClickListener {
    void onTabSelected(int position);

    void onTabReSelected(int position);
}
