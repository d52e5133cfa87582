/*
 * Background task that reads the comparison run's speed samples from the database into the owning
 * load task's second pair of lists. Speeds are converted to the user's units, and times are taken
 * relative to startTime and divided by 100000. Any exception is logged at verbose level and stops
 * the load, keeping the samples added so far.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;
import android.util.Log;

import app.telemetry.Settings;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SpeedDataHolder;

class SpeedCompareDataLoader implements Runnable {
    final long startTime;
    final GraphDataLoadTask outer;

    SpeedCompareDataLoader(GraphDataLoadTask graphDataLoadTask, long startTime) {
        outer = graphDataLoadTask;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // Load the speed run B data
        DbAdapter<SpeedDataDbAdapter, Settings> speedDB = null;
        Cursor c = null;
        try {
            speedDB = new SpeedDataDbAdapter(outer.fragment.getActivity().getApplicationContext());
            speedDB.open();
            c = speedDB.queryFirst(outer.fragment.compareRunId);
            // Each pass reads the row the cursor is on and then advances, so the first sample is
            // the row where queryFirst leaves the cursor.
            if (c.getCount() > 0) {
                for (int i = 0; i < c.getCount(); i++) {
                    SpeedDataHolder sdh = SpeedDataDbAdapter.fromCursor(c);
                    outer.speedsB.add(
                        outer.fragment.unitPreferences.toSpeedValue(sdh.getSpeedKmphE1()));
                    // Example: with startTime 1,000,000 and a timestamp of 1,500,000, the stored
                    // time is 500,000 / 100000 = 5.
                    outer.speedTimesB.add((sdh.getTimestamp() - startTime) / 100000);
                    c.moveToNext();
                }
            }
            c.close();
            speedDB.close();
        } catch (Exception e) {
            Log.v("RunReviewGraphFragment", "Killing thread cleanup (speedCompareDataLoading): " + e);
        } finally {
            // The finally block runs on both paths, so the cursor and adapter are closed even when
            // the query or a row read throws.
            if(c != null) c.close();
            if (speedDB != null) {
                speedDB.close();
            }
        }
    }
}
