// Stand-in for the Android Auto SDK's StatusBarController: the host's status bar on the head unit,
// kept here as its title, whether the title shows, and its day/night style.
package com.google.android.apps.auto.sdk;

/**
 * The status bar of a CarActivity.
 */
public class StatusBarController {
    private CharSequence title;
    private boolean titleShown;
    private int dayNightStyle;

    StatusBarController() {
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void showTitle() {
        titleShown = true;
    }

    public void hideTitle() {
        titleShown = false;
    }

    public boolean isTitleShown() {
        return titleShown;
    }

    public void setDayNightStyle(int style) {
        dayNightStyle = style;
    }
}
