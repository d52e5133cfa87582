/*
 * Fills the GraphDataTask's brakeBValues and brakeBTimes lists from the compare run's rows through
 * a BrakePedalDataDbAdapter that is opened first and closed last.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.Record2;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataHolder;

/**
* <p>{@code LoadIntegerSamplesRunnable} loads the compare run's brake pedal values and their times relative to the first sample</p>
* {@see Runnable}
*/
class LoadIntegerSamplesRunnable implements Runnable {
    final GraphDataTask fragment;
    LoadIntegerSamplesRunnable(GraphDataTask fragment){
        this.fragment = fragment;
    }
    public void run() {
        final DbAdapter<BrakePedalDataDbAdapter, Record2> brakePedalDataDbAdapter
                = new BrakePedalDataDbAdapter(fragment.fragment.getActivity());

        brakePedalDataDbAdapter.open();
        final Cursor brakeCursor = brakePedalDataDbAdapter.queryFirst(fragment.fragment.compareRunId);

        BrakePedalDataHolder brakeDataHolder
                = BrakePedalDataDbAdapter.fromCursor(brakeCursor);
        // A null holder skips all reading, but the adapter is still closed below.
        if (brakeDataHolder != null) {
            long timeStart = brakeDataHolder.getTimestamp();
            // Keeps every row, stepping once per pass for getCount passes; the first pass re-reads
            // the starting row, so its time is 0.
            for (int i = 0; i < brakeCursor.getCount(); i++) {
                brakeDataHolder = BrakePedalDataDbAdapter.fromCursor(brakeCursor);
                // Values are appended, and nothing here clears the lists.
                fragment.brakeBValues.add(brakeDataHolder.getBrakePedalPercent());
                // Same truncating division as the steering times, so a gap of 250000 becomes 2 and
                // both series share one time scale.
                fragment.brakeBTimes.add((brakeDataHolder.getTimestamp() - timeStart) / 100000);
                brakeCursor.moveToNext();
            }
            brakeCursor.close();
        }
        brakePedalDataDbAdapter.close();
    }
}
