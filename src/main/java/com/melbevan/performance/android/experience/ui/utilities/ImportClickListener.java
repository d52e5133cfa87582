/*
 * On click, calls FragmentNavigator with tab id 0 and flag false, using the activity that hosts
 * the appbar's parent fragment.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import android.view.View;

class ImportClickListener implements View.OnClickListener {

    final ToggleImportAppbar appbar;

    ImportClickListener(ToggleImportAppbar appbar) {
        this.appbar = appbar;
    }

    @Override
    public void onClick(View v) {
        FragmentNavigator.navigateTo(0, false,
                appbar.parentFragment.getActivity());
    }
}
