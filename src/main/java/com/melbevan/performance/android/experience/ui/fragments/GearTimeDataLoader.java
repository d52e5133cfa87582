/*
 * Reads the accelerator-pedal rows stored for the fragment's compare run and appends every tenth
 * sample to the owner's throttleBValues and throttleBTimes. It runs as a Runnable that opens and
 * closes its own AccelPedalDbAdapter. Times are relative to the first row, so both lists grow in
 * step, one entry per sampled row.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.ExtendedRecord;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.AccelPedalData;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;

/**
 * Fills the owner's throttleBValues and throttleBTimes for fragment.compareRunId.
 */
class GearTimeDataLoader implements Runnable {
    final GraphDataTask owner;
    GearTimeDataLoader(GraphDataTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DbAdapter<AccelPedalDbAdapter, ExtendedRecord> moreAdapter =
                new AccelPedalDbAdapter(owner.fragment.getActivity());

        moreAdapter.open();
        Cursor pedalCursor = moreAdapter.queryFirst(owner.fragment.compareRunId);
        AccelPedalData pedalHolder;
        // Every stored time is measured from this row, the one the cursor sits on after
        // queryFirst.
        long firstTimestamp = AccelPedalDbAdapter.fromCursor(pedalCursor).getTimestamp();
        // Sample every tenth row
        for (; !pedalCursor.isAfterLast(); pedalCursor.move(10)) {
            // move(10) past the end leaves the cursor after the last row, which ends the loop.
            pedalHolder = AccelPedalDbAdapter.fromCursor(pedalCursor);
            owner.throttleBValues.add(pedalHolder.getAccelPedalPercent());
            // The long division truncates: a first value of 1,000,000 and a current value of
            // 1,250,000 give 250,000 / 100000 = 2.
            owner.throttleBTimes.add((pedalHolder.getTimestamp() - firstTimestamp) / 100000);
        }
        pedalCursor.close();
        moreAdapter.close();
    }
}
