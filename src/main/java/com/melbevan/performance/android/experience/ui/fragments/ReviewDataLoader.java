/*
 * Fills the throttle series of a GraphDataTask from stored accelerator-pedal rows for the
 * fragment's runId, and is meant to run as a Runnable. Each sampled row adds its pedal percent to
 * throttleValues and its time offset to throttleTimes, keeping the two lists index-aligned.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.ExtendedRecord;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.AccelPedalData;
import com.melbevan.performance.android.experience.storage.AccelPedalDbAdapter;

class ReviewDataLoader implements Runnable {
    final GraphDataTask holder;

    ReviewDataLoader(GraphDataTask graphDataTask) {
        this.holder = graphDataTask;
    }

    @Override
    public void run() {
        DbAdapter<AccelPedalDbAdapter, ExtendedRecord> adapter = new AccelPedalDbAdapter(this.holder.fragment.getActivity());
        adapter.open();
        Cursor cursor = adapter.queryFirst(this.holder.fragment.runId);
        // The first row's timestamp is the zero point, and that row is also the first sample, with
        // offset 0.
        long timestamp = AccelPedalDbAdapter.fromCursor(cursor).getTimestamp();
        // Only every tenth row is sampled.
        while (!cursor.isAfterLast()) {
            AccelPedalData fromCursor = AccelPedalDbAdapter.fromCursor(cursor);
            this.holder.throttleValues.add(Integer.valueOf(fromCursor.getAccelPedalPercent()));
            // An offset of 500000 from the first row is stored as 5.
            this.holder.throttleTimes.add(Long.valueOf((fromCursor.getTimestamp() - timestamp) / 100000L));
            cursor.move(10);
        }
        cursor.close();
        adapter.close();
    }
}
