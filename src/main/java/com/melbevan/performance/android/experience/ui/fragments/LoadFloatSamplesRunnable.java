/*
 * Fills the GraphDataTask's steeringBAngles and steeringBTimes lists from the compare run's
 * steering wheel rows. It opens a SteeringWheelDataDbAdapter, queries by
 * fragment.fragment.compareRunId, and closes the cursor and the adapter on both exit paths.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.SignedReading;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataHolder;

/**
* <p>{@code LoadFloatSamplesRunnable} loads every tenth steering wheel angle of the compare run and its time relative to the first sample</p>
* {@see Runnable}
*/
class LoadFloatSamplesRunnable implements Runnable {
    final GraphDataTask fragment;
    LoadFloatSamplesRunnable(GraphDataTask fragment){
        this.fragment = fragment;
    }
    public void run() {
        final DbAdapter<SteeringWheelDataDbAdapter, SignedReading> steeringWheelDataDbAdapter
                = new SteeringWheelDataDbAdapter(fragment.fragment.getActivity());

        steeringWheelDataDbAdapter.open();
        final Cursor steeringCursor = steeringWheelDataDbAdapter
                .queryFirst(fragment.fragment.compareRunId);
        // An empty result returns before any row is read, leaving both lists untouched.
        if (steeringCursor.getCount() == 0) {
            steeringCursor.close();
            steeringWheelDataDbAdapter.close();
            return;
        }

        SteeringWheelDataHolder steeringDataHolder
                = SteeringWheelDataDbAdapter.fromCursor(steeringCursor);

        // The current row's timestamp is the zero point, and the loop re-reads that same row, so
        // the first time added is 0.
        long timeStart = steeringDataHolder.getTimestamp();
        while(!steeringCursor.isAfterLast()) {
            steeringDataHolder = SteeringWheelDataDbAdapter.fromCursor(steeringCursor);
            fragment.steeringBAngles.add(steeringDataHolder.getSteeringWheelAngle());
            // Long division truncates, e.g. a gap of 250000 stores 2.
            fragment.steeringBTimes.add((steeringDataHolder.getTimestamp() - timeStart) / 100000);
            // Moving past the end leaves the cursor after the last row, which ends the loop; 25
            // rows give samples at positions 0, 10 and 20.
            steeringCursor.move(10);
        }
        steeringCursor.close();

        steeringWheelDataDbAdapter.close();
    }
}
