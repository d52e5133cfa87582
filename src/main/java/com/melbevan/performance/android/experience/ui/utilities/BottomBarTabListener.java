package com.melbevan.performance.android.experience.ui.utilities;

import com.melbevan.performance.android.experience.MainActivity;

class BottomBarTabListener implements b.b.a.o {

    final MainActivity activity;

    BottomBarTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int tabId) {
        // A callback while suppression is set only clears the flag; later callbacks navigate to
        // the given tab id.
        if (MainTabs.suppressTabSelection) {
            MainTabs.suppressTabSelection = false;
        } else {
            FragmentNavigator.navigateTo(tabId, false, activity);
        }
    }

    @Override
    public void b(int tabId) {
    }
}
