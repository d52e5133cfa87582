/*
 * Receives route import results. A non-null array whose second entry is non-null stores that entry
 * as the fragment's file name and shows the valid state. Anything else shows the failure state.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import com.melbevan.performance.android.experience.importing.RouteImportTask;

/**
 *  Implements UI changes post handoff processing for validity tokens.
 */
class TokenResultCallback implements RouteImportTask.ImportCallback {
    final UserImportFragment fragment;

    TokenResultCallback(UserImportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImported(String[] results) {
        // results needs at least two entries, or reading index 1 throws.
        if (results != null && results[1] != null) {
            fragment.fileName = results[1];

            fragment.showValidState();
        } else {
            fragment.showFailureState();
        }
    }
}
