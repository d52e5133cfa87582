package com.roughike.bottombar;

/**
 * Stand-in for roughike BottomBar 1.x's BottomBarTab (not served): one tab's icon and title.
 */
public class BottomBarTab {
    final int iconResource;
    final int titleResource;

    public BottomBarTab(int iconResource, int titleResource) {
        this.iconResource = iconResource;
        this.titleResource = titleResource;
    }
}
