/*
 * Loads the run's speed samples into a GraphDataLoadTask, as a Runnable. The task's fragment
 * supplies the activity context, the runId and the unit preferences. For each row, a converted
 * speed goes into speeds and a scaled time offset goes into speedTimes, so the two lists share
 * indices. Failures are logged, and the cursor and adapter are always released in the finally
 * block.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.util.Log;

import app.telemetry.Settings;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;

class SpeedDataLoadTask implements Runnable {
    final GraphDataLoadTask fragment;
    /**
     * Base timestamp subtracted from every sample time.
     */
    final long startTime;

    SpeedDataLoadTask(GraphDataLoadTask task, long startTime) {
        this.fragment = task;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Queries the speed data and adds them to the speed series in the
        // appropriate format
        Cursor cursor = null;
        DbAdapter<SpeedDataDbAdapter, Settings> durationDbAdapter = null;
        try {
            durationDbAdapter = new SpeedDataDbAdapter(fragment.fragment.getActivity());
            durationDbAdapter.open();
            cursor = durationDbAdapter.queryFirst(fragment.fragment.runId);
            // An empty result adds nothing to either list.
            if (cursor.getCount() > 0) {
                // Reads the current row and then advances, once for each row in the count.
                for (int i = 0; i < cursor.getCount(); i++) {
                    SpeedDataHolder holder = SpeedDataDbAdapter
                            .fromCursor(cursor);
                    // The raw getSpeedKmphE1 value passes through the fragment's
                    // unitPreferences.toSpeedValue before it is stored.
                    fragment.speeds.add(
                            fragment.fragment.unitPreferences.toSpeedValue(holder.getSpeedKmphE1()));
                    fragment.speedTimes.add(
                            (holder.getTimestamp() - startTime)
                                    / 100000L);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // Only logged at verbose level; speeds and times added before the failure remain.
            Log.v("RunReviewGraphFragment",
                    "Killing thread cleanup (speedDataLoading): " + ex);
        } finally {
            // Unlike the RPM tasks, both close() calls run only here, once per load.
            if (cursor != null) {
                cursor.close();
            }
            if (durationDbAdapter != null) {
                durationDbAdapter.close();
            }
        }
    }
}
