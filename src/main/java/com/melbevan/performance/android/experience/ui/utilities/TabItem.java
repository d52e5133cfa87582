/*
 * Holds a tab's title string and icon drawable resource ids.
 */
package com.melbevan.performance.android.experience.ui.utilities;

public class TabItem {

    public int title;

    public int iconRes;

    public TabItem(int title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
