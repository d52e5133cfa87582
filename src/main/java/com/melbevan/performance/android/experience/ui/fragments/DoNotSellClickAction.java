/*
 * Debounced click adapter for the CCPA screen's do-not-sell text. Each click that
 * DebouncingOnClickListener lets through is passed, with its view, to doNotSellText_OnClick on the
 * fragment.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DoNotSellClickAction extends DebouncingOnClickListener {
    final CCPAFragment_ViewBinding binding;
    final CCPAFragment fragment;

    DoNotSellClickAction(CCPAFragment_ViewBinding ccpaFragment_viewBinding,
        CCPAFragment ccpaFragment) {
        super();
        binding = ccpaFragment_viewBinding;
        fragment = ccpaFragment;
    }

    @Override
    public void doClick(View p) {
        fragment.doNotSellText_OnClick(p);
    }
}
