// Stand-in for the Android Auto SDK's MenuAdapter: the app's side of one car menu level, which the
// host asks for items and tells of clicks, submenus, entering and leaving.
package com.google.android.apps.auto.sdk;

/**
 * Items of one car menu and what happens on them.
 */
public abstract class MenuAdapter {
    public abstract int getMenuItemCount();

    public abstract MenuItem getMenuItem(int index);

    public void onMenuItemClicked(int index) {
    }

    /**
     * @return the menu to open for a submenu item, or null
     */
    public MenuAdapter onLoadSubmenu(int index) {
        return null;
    }

    public void onEnter() {
    }

    public void onExit() {
    }
}
