// Stand-in for the Android Auto SDK's MenuController: the host's car menu. Keeps the root menu and
// whether the menu button shows, so a run or test can open the menu through the root adapter.
package com.google.android.apps.auto.sdk;

/**
 * The car menu of a CarActivity.
 */
public class MenuController {
    private MenuAdapter rootMenuAdapter;
    private boolean menuButtonShown;

    MenuController() {
    }

    public void setRootMenuAdapter(MenuAdapter adapter) {
        rootMenuAdapter = adapter;
    }

    public MenuAdapter getRootMenuAdapter() {
        return rootMenuAdapter;
    }

    public void showMenuButton() {
        menuButtonShown = true;
    }

    public void hideMenuButton() {
        menuButtonShown = false;
    }

    public boolean isMenuButtonShown() {
        return menuButtonShown;
    }
}
