/*
 * Loads one run's speed samples from the database into the graph task's two lists, speedValuesB
 * and speedTimestampsB. Each row adds one speed and one timestamp, so both lists grow together and
 * stay index-aligned. Speeds pass through the fragment's unit preferences. Timestamps are stored
 * relative to baseTime.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;

import app.telemetry.Settings;

/**
 * Custom {@link Runnable} to load the chart data within {@link RunReviewGraphTask}.
 */
class LoadChartDataRunnable implements Runnable {
    @Override
    public void run() {
        DbAdapter<SpeedDataDbAdapter, Settings> helper =
                new SpeedDataDbAdapter(fragment.fragment.getActivity());
        // The adapter must be opened before querying; both the cursor and the adapter are closed
        // at the end.
        helper.open();
        Cursor data = helper.queryFirst(fragment.fragment.runId);
        // fromCursor reads the current row and moveToNext advances, so the loop runs exactly
        // getCount times.
        if (data.getCount() > 0) {
            for (int i = 0; i < data.getCount(); i++) {
                SpeedDataHolder speedDataHolder = SpeedDataDbAdapter.fromCursor(data);
                Double speedValue =
                        fragment.fragment.unitPreferences.toSpeedValue(speedDataHolder.getSpeedKmphE1());
                fragment.speedValuesB.add(speedValue);
                // Long integer division truncates: a timestamp of baseTime + 250000 gives 2.
                // Timestamps before baseTime give negative values.
                final long ts = (speedDataHolder.getTimestamp() - baseTime) / 100000L;
                Long speedTimestamp = ts;
                fragment.speedTimestampsB.add(speedTimestamp);
                data.moveToNext();
            }
        }
        data.close();
        helper.close();
    }

    LoadChartDataRunnable(RunReviewGraphTask fragment, long baseTime) {
        this.fragment = fragment;
        this.baseTime = baseTime;
    }

    // Enclosing instance.
    final RunReviewGraphTask fragment;
    /**
     * Subtracted from every sample timestamp before scaling.
     */
    final long baseTime;
}
