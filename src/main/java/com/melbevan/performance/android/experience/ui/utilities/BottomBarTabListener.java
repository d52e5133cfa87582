/*
 * Turns bottom-bar tab selections into fragment navigation for the main activity. When MainTabs
 * has set its suppress flag, one selection is swallowed and the flag is cleared.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import com.melbevan.performance.android.experience.MainActivity;
import com.roughike.bottombar.OnTabClickListener;

class BottomBarTabListener implements OnTabClickListener {

    final MainActivity activity;

    BottomBarTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int tabId) {
        if (MainTabs.suppressTabSelection) {
            MainTabs.suppressTabSelection = false;
        } else {
            FragmentNavigator.navigateTo(tabId, false, activity);
        }
    }

    @Override
    public void onTabReSelected(int tabId) {
    }
}
