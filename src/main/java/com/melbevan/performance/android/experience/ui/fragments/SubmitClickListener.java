/*
 * Forwards button clicks to the track creation fragment's submitTrack, adding no checks or state
 * of its own.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final TrackCreationFragment owner;

    SubmitClickListener(TrackCreationFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        owner.submitTrack();
    }
}
