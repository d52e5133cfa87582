/*
 * Builds and configures the main activity's bottom bar and owns the static flag that
 * BottomBarTabListener reads to skip one tab-selection callback.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.os.Bundle;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;

import com.melbevan.performance.android.experience.MainActivity;
import com.melbevan.performance.android.experience.R;

import java.util.Arrays;
import java.util.List;

public class MainTabs {

    /**
     * Starts true, so the first selection callback after class load is consumed without
     * navigating; BottomBarTabListener then clears it.
     */
    static boolean suppressTabSelection = true;

    /**
     * Attaches to the main_activity view, restoring state from savedInstanceState, sets the five
     * tabs from createTabItems, maps colors against tabId and registers the navigation listener.
     * The medium font is applied last, after the tab views exist.
     */
    public static BottomBar createBottomBar(Bundle savedInstanceState, int tabId, MainActivity activity) {
        BottomBar bottomBar = BottomBar.attach(activity.findViewById(R.id.main_activity), savedInstanceState);
        bottomBar.useFixedMode();
        bottomBar.noNavBarGoodness();
        bottomBar.noTopOffset();
        bottomBar.setItems(toTabArray(createTabItems()));
        bottomBar.setTextAppearance(R.style.bottom_bar_text);
        for (int i = 0; i <= bottomBar.getChildCount(); i++) {
            bottomBar.mapColorForTab(i, tabId);
        }
        bottomBar.setOnTabClickListener(new BottomBarTabListener(activity));
        FontUtils.applyFont(activity, bottomBar, "fonts/UnitedSansReg-Medium_TAB.otf");

        return bottomBar;
    }

    /**
     * Keeps list order, so array index i is tab i.
     */
    public static BottomBarTab[] toTabArray(List<TabItem> tabData) {
        BottomBarTab[] tabItems = new BottomBarTab[tabData.size()];
        for (int i = 0; i < tabItems.length; i++) {
            tabItems[i] = new BottomBarTab(tabData.get(i).iconRes, tabData.get(i).title);
        }
        return tabItems;
    }

    /**
     * Sets the flag so the next selection callback is swallowed, which lets the bar change tab
     * without triggering navigation.
     */
    public static void enableTabSelection() {
        suppressTabSelection = true;
    }

    private static List<TabItem> createTabItems() {
        List<TabItem> tabs = Arrays.asList(
                new TabItem(R.string.dashboard_title,   R.drawable.ic_tab_dashboard),
                new TabItem(R.string.profile_title,   R.drawable.ic_tab_driver),
                new TabItem(R.string.vehicle_title,  R.drawable.ic_tab_history),
                new TabItem(R.string.settings, R.drawable.ic_tab_settings),
                new TabItem(R.string.info, R.drawable.ic_tab_info)
        );

        return tabs;
    }
}
