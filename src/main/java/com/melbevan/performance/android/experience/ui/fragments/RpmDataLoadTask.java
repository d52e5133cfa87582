/*
 * Loads the primary run's RPM samples into a GraphDataLoadTask, as a Runnable. The task's fragment
 * supplies the activity context and runId. Each row adds an RPM value to rpms and a scaled time
 * offset to rpmTimes, so the two lists grow in step and share indices.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.util.Log;

import app.telemetry.Measurement;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.RpmDataHolder;
import com.melbevan.performance.android.experience.storage.RpmDataStore;

class RpmDataLoadTask implements Runnable {
    final GraphDataLoadTask fragment;
    /**
     * Base timestamp subtracted from every sample time.
     */
    final long startTime;

    RpmDataLoadTask(GraphDataLoadTask task, long startTime) {
        this.fragment = task;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Queries the RPM data and adds them to the RPM series
        Cursor cursor = null;
        DbAdapter<RpmDataStore, Measurement> durationDbAdapter = null;
        try {
            durationDbAdapter = new RpmDataStore(fragment.fragment.getActivity());
            durationDbAdapter.open();
            cursor = durationDbAdapter.queryFirst(fragment.fragment.runId);
            if (cursor.getCount() > 0) {
                // Reads the current row and then advances, once for each row in the count.
                for (int i = 0; i < cursor.getCount(); i++) {
                    RpmDataHolder holder = RpmDataStore
                            .fromCursor(cursor);
                    fragment.rpms.add(holder.getRpm());
                    fragment.rpmTimes.add(
                            (holder.getTimestamp() - startTime)
                                    / 100000L);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            durationDbAdapter.close();
        } catch (Exception ex) {
            // Any failure is only logged at verbose level, and values added before it stay in both
            // lists.
            Log.v("RunReviewGraphFragment",
                    "Killing threads cleanup (rpmDataLoading): " + ex);
        } finally {
            // Runs after an exception as well, so the cursor and adapter are released on every
            // path.
            if (cursor != null) {
                cursor.close();
            }
            if (durationDbAdapter != null) {
                durationDbAdapter.close();
            }
        }
    }
}
