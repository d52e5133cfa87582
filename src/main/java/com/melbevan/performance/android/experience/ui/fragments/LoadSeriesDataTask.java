/*
 * Fills the owning RunReviewGraphTask's speed value and timestamp lists from the run's speed rows.
 * It reads through a cursor from a new speed adapter and closes both afterwards.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.Settings;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;

/**
 * Loads every speed row, converted by the fragment's unitPreferences, with timestamps relative to
 * startTime. No smoothing is applied here.
 */
class LoadSeriesDataTask implements Runnable {

    final long startTime;
    final RunReviewGraphTask owner;

    LoadSeriesDataTask(final RunReviewGraphTask owner, final long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    public void run() {
        final DbAdapter<SpeedDataDbAdapter, Settings> speedDataDao = new SpeedDataDbAdapter(owner.fragment.getActivity());
        speedDataDao.open();
        final Cursor cursor = speedDataDao.queryFirst(owner.fragment.runId);
        // An empty result skips the loop, and the cursor and adapter are still closed below.
        if (cursor.getCount() > 0) {
            final int speedDataCount = cursor.getCount();
            // The count is read once, so the loop advances exactly that many rows with moveToNext.
            for (int i = 0; i < speedDataCount; ++i) {
                final SpeedDataHolder speedData = SpeedDataDbAdapter.fromCursor(cursor);
                owner.speedValuesA.add(owner.fragment.unitPreferences.toSpeedValue(speedData.getSpeedKmphE1()));
                // A row 250000 units after startTime gets timestamp 2, because the long division
                // truncates.
                owner.speedTimestampsA.add((speedData.getTimestamp() - startTime) / 100000);
                cursor.moveToNext();
            }
        }
        cursor.close();
        speedDataDao.close();
    }
}
