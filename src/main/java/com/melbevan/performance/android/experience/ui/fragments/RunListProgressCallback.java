/*
 * onEnd creates and shows a non-cancelable progress dialog that uses the long-press deletion
 * layout, and onStart dismisses that dialog if it is showing. Both methods work through the
 * fragment's shared progressDialog field.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.ProgressDialog;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;

/**
 * Callback class
 */
class RunListProgressCallback implements EditSessionListener {
    final  RunListFragment fragment;

    RunListProgressCallback(RunListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        if( fragment.progressDialog != null && fragment.progressDialog.isShowing() ) {
            fragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onEnd() {
        fragment.progressDialog = new ProgressDialog( fragment.getContext() );
        // Non-cancelable, so the back key or an outside tap cannot close it.
        fragment.progressDialog.setCancelable( false );
        fragment.progressDialog.show();
        // The content is set after show, because showing builds the dialog's standard layout,
        // which would replace a view set earlier.
        fragment.progressDialog.setContentView( R.layout.longpress_deletion_dialog );
    }
}
