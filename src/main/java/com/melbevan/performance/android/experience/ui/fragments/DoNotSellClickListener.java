/*
 * Forwards a click on the do-not-sell text to InfoPageFragment.doNotSellText_OnClick, passing the
 * clicked view along. It extends ButterKnife's DebouncingOnClickListener, so repeated clicks in
 * quick succession are filtered before doClick runs.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DoNotSellClickListener extends DebouncingOnClickListener {
    /**
     * Receives each click that passes the debounce.
     */
    final InfoPageFragment fragment;
    final InfoPageFragment_ViewBinding binding;

    DoNotSellClickListener(InfoPageFragment_ViewBinding infoPageFragment_ViewBinding, InfoPageFragment infoPageFragment) {
        this.binding = infoPageFragment_ViewBinding;
        this.fragment = infoPageFragment;
    }

    @Override
    public void doClick(View view) {
        this.fragment.doNotSellText_OnClick(view);
    }
}
