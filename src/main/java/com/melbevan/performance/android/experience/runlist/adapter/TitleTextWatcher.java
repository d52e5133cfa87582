/*
 * Watches the track title field of a TrackDetailAdapter stats row. While the owning fragment is in
 * edit mode, it raises the adapter's editing flag.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the track title as edited when the user types in it, so leaving edit mode saves it.
 */
class TitleTextWatcher implements TextWatcher {
    final TrackDetailAdapter.StatsViewHolder holder;

    TitleTextWatcher(TrackDetailAdapter.StatsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The initial setText comes while the fragment is not editing and does not count.
        if (holder.fragment.editing) {
            // The flag is reached through the class, so it is shared by every TrackDetailAdapter.
            // This watcher only sets it to true and never clears it.
            TrackDetailAdapter.editing = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
