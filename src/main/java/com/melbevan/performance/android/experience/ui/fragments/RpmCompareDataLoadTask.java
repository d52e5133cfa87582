/*
 * Loads one run's RPM samples into the compare series of a GraphDataLoadTask, as a Runnable. The
 * task's fragment supplies the activity context and the compared run id. Each row becomes an RPM
 * value in rpmsB and a scaled time offset in rpmTimesB, so the two lists grow in step.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.util.Log;

import app.telemetry.Measurement;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.RpmDataHolder;
import com.melbevan.performance.android.experience.storage.RpmDataStore;

class RpmCompareDataLoadTask implements Runnable {
    final GraphDataLoadTask fragment;
    /**
     * Base timestamp subtracted from every sample time.
     */
    final long startTime;

    RpmCompareDataLoadTask(GraphDataLoadTask task, long startTime) {
        this.fragment = task;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Queries the compared run's RPM data and adds them to the compare RPM series
        Cursor cursor = null;
        DbAdapter<RpmDataStore, Measurement> durationDbAdapter = null;
        try {
            durationDbAdapter = new RpmDataStore(fragment.fragment.getActivity());
            durationDbAdapter.open();
            // Rows come from the compared run, not from the primary runId.
            cursor = durationDbAdapter.queryFirst(fragment.fragment.compareRunId);
            if (cursor.getCount() > 0) {
                // Reads the current row and then advances, once for each row in the count.
                for (int i = 0; i < cursor.getCount(); i++) {
                    RpmDataHolder holder = RpmDataStore
                            .fromCursor(cursor);
                    fragment.rpmsB.add(holder.getRpm());
                    fragment.rpmTimesB.add(
                            (holder.getTimestamp() - startTime)
                                    / 100000L);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            durationDbAdapter.close();
        } catch (Exception ex) {
            // Any failure is only logged at verbose level, and values already added stay in both
            // lists.
            Log.v("RunReviewGraphFragment",
                    "Killing thread cleanup (rpmCompareDataLoading): " + ex);
        } finally {
            // The finally block also releases the cursor and adapter when the query or the loop
            // throws.
            if (cursor != null) {
                cursor.close();
            }
            if (durationDbAdapter != null) {
                durationDbAdapter.close();
            }
        }
    }
}
