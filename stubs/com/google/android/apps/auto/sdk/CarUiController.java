// Stand-in for the Android Auto SDK's CarUiController: gives a CarActivity the host's car menu and
// status bar, which are kept here as plain state (no head unit draws them).
package com.google.android.apps.auto.sdk;

/**
 * The car UI parts of one CarActivity.
 */
public class CarUiController {
    private final MenuController menuController = new MenuController();
    private final StatusBarController statusBarController = new StatusBarController();

    CarUiController() {
    }

    public MenuController getMenuController() {
        return menuController;
    }

    public StatusBarController getStatusBarController() {
        return statusBarController;
    }
}
