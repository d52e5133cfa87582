/*
 * Tab listener that keeps the RunsMainFragment view pager, the saved tab and the tab colours in
 * step, and shares the isTabChanging flag with the fragment. Selecting moves the pager and stores
 * the index under "CurrentTab", unselecting restores the gradient, and reselecting colours the tab
 * once.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melbevan.performance.android.experience.R;

/**
 * Pages the RunsMainFragment view pager to the chosen tab, remembers the selection and swaps the
 * tab backgrounds.
 */
class RunsMainTabListener implements TabLayout.OnTabSelectedListener {
    final RunsMainFragment fragment;

    RunsMainTabListener(RunsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // isTabChanging makes the reselect highlight apply once, until the fragment clears the
        // flag.
        if(!fragment.isTabChanging) {
            // Each tab must have a custom view with an R.id.tab child; a tab without one makes
            // getCustomView() return null and this line throw.
            View view = tab.getCustomView().findViewById(R.id.tab);
            view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(),
                    R.color.dodger_blue_50));
            fragment.isTabChanging = true;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab index and pager page are taken to be the same: tab 1 shows page 1.
        fragment.viewPager.setCurrentItem(tab.getPosition());
        // The default preferences, where RunsMainFragment reads the tab back.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CurrentTab", tab.getPosition());
        // commit() writes synchronously, so the saved tab position is stored before this returns.
        editor.commit();
        View view = tab.getCustomView().findViewById(R.id.tab);
        view.setBackgroundColor(ContextCompat.getColor(fragment.getContext(),
                R.color.dodger_blue_50));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView().findViewById(R.id.tab);
        // The two-argument getDrawable takes a theme, and null loads the gradient with none.
        view.setBackground(fragment.getResources()
                .getDrawable(R.drawable.runs_button_gradient, null));
    }
}
