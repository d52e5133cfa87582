package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import com.melbevan.performance.android.experience.ui.utilities.FragmentNavigator;

/**
* <p>{@code ShowDialogOnClickListener} navigates to another screen while the toolbar menu is visible</p>
* {@see View.OnClickListener}
*/
class ShowDialogOnClickListener implements View.OnClickListener {
    final RunsMainFragment fragment;
    ShowDialogOnClickListener(RunsMainFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the toolbar menu is fully transparent, so a hidden menu cannot
        // trigger navigation.
        if (fragment.toolbarMenu.getAlpha() == 0.0f) return;

        FragmentNavigator.navigateTo(17, true,
                fragment.getActivity(), new Object[]{ null });
    }
}
