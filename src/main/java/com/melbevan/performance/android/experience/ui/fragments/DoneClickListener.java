/*
 * Forwards each click that passes butterknife's DebouncingOnClickListener, which suppresses rapid
 * repeated clicks, to the fragment's done_OnClick with the clicked view.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/*package*/ class DoneClickListener extends DebouncingOnClickListener {

        /*package*/ final CCPAFragment_ViewBinding binding;
        /*package*/ final CCPAFragment fragment;

        /*package*/ DoneClickListener(CCPAFragment_ViewBinding viewBinding, CCPAFragment ccpaFragment) {
            binding = viewBinding;
            fragment = ccpaFragment;
        }

        @Override
        public void doClick(View view) {
            fragment.done_OnClick(view);
        }
    }
