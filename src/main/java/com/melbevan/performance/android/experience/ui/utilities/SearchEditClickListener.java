/*
 * Forwards debounced clicks on the search appbar's toggle button to onEditClicked. The ButterKnife
 * base class drops repeat clicks that arrive before it re-enables.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SearchEditClickListener extends DebouncingOnClickListener {

    final ToggleSearchAppbar_ViewBinding binding;

    final ToggleSearchAppbar appbar;

    SearchEditClickListener(ToggleSearchAppbar_ViewBinding binding, ToggleSearchAppbar target) {
        this.binding = binding;
        this.appbar = target;
    }

    @Override
    public void doClick(View view) {
        appbar.onEditClicked();
    }
}
