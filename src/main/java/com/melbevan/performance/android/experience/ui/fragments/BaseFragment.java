package com.melbevan.performance.android.experience.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * By default a fragment's form counts as changed.
 */
public class BaseFragment extends Fragment {
    public boolean isFormUnchanged() {
        return false;
    }

    /**
     * Requires the view to exist; getView returns null outside the view lifecycle.
     */
    public void focusView() {
        getView().requestFocus();
    }
}
