/*
 * Drives the blocking progress dialog shown on the track list. onEnd creates, shows and fills a
 * new dialog and stores it on the fragment. onStart dismisses whichever dialog the fragment holds,
 * if it is still showing.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.app.ProgressDialog;

import com.melbevan.performance.android.experience.R;
import com.melbevan.performance.android.experience.ui.utilities.EditSessionListener;

class TrackDeletionProgressListener implements EditSessionListener
{
    final TrackListFragment trackListFragment;

    TrackDeletionProgressListener(TrackListFragment fragment)
    {
        this.trackListFragment = fragment;
    }

    @Override
    public void onStart()
    {
        if (this.trackListFragment.progressDialog != null && this.trackListFragment.progressDialog.isShowing())
        {
            this.trackListFragment.progressDialog.dismiss();
        }
    }

    @Override
    public void onEnd()
    {
        this.trackListFragment.progressDialog = new ProgressDialog(this.trackListFragment.getContext());
        // Not cancelable, so back presses and outside touches do not close it; only a dismiss call
        // does.
        this.trackListFragment.progressDialog.setCancelable(false);
        this.trackListFragment.progressDialog.show();
        this.trackListFragment.progressDialog.setContentView(R.layout.longpress_deletion_dialog);
    }
}
