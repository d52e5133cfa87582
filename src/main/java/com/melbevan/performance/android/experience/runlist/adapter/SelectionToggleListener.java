package com.melbevan.performance.android.experience.runlist.adapter;

import android.widget.CompoundButton;

import com.melbevan.performance.android.experience.storage.TrackMetadata;

/**
 * Keeps the adapter's selectedIds in step with one track row's checkbox.
 */
class SelectionToggleListener implements CompoundButton.OnCheckedChangeListener {

    final TrackListAdapter adapter;
    final TrackMetadata track;

    SelectionToggleListener(TrackListAdapter incomingAdapter, TrackMetadata trackMetadata) {
        adapter = incomingAdapter;
        track = trackMetadata;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
        // Membership is flipped from the list itself rather than from the checked argument, so
        // each change event adds or removes the id once.
        if (adapter.selectedIds.contains(track.getId())) {
            // Long.valueOf makes this call remove(Object) instead of remove(int index).
            adapter.selectedIds.remove(Long.valueOf(track.getId()));
        }
        else {
            adapter.selectedIds.add(track.getId());
        }
    }

}
