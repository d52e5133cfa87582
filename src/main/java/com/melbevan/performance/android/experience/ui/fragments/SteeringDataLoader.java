/*
 * Runnable that samples one run's steering rows into two parallel lists owned by a GraphDataTask,
 * where index k of steeringAngles and of steeringTimes always comes from the same row. This code
 * only appends, so running it twice repeats the samples.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.SignedReading;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataDbAdapter;
import com.melbevan.performance.android.experience.storage.SteeringWheelDataHolder;

/**
 * Fills the owner's steeringAngles and steeringTimes for fragment.runId, opening and closing its
 * own adapter within run.
 */
class SteeringDataLoader implements Runnable {
    final GraphDataTask owner;
    SteeringDataLoader(GraphDataTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DbAdapter<SteeringWheelDataDbAdapter, SignedReading> moreAdapter =
                new SteeringWheelDataDbAdapter(owner.fragment.getActivity());
        moreAdapter.open();
        Cursor steeringCursor = moreAdapter.queryFirst(owner.fragment.runId);
        // An empty run returns here with both lists unchanged; cursor and adapter are closed first
        // because the closes at the end are skipped.
        if (steeringCursor.getCount() == 0) {
            steeringCursor.close();
            moreAdapter.close();
            return;
        }
        SteeringWheelDataHolder steeringHolder;
        // The first row's timestamp is the zero point for every time value below.
        Long firstTimestamp = SteeringWheelDataDbAdapter.fromCursor(steeringCursor).getTimestamp();
        // Sample every tenth row
        for (; !steeringCursor.isAfterLast(); steeringCursor.move(10)) {
            steeringHolder = SteeringWheelDataDbAdapter.fromCursor(steeringCursor);
            owner.steeringAngles.add(steeringHolder.getSteeringWheelAngle());
            // The offset is divided by 100000 and kept as a whole number: an offset of 2,350,000
            // gives 23.
            owner.steeringTimes.add((steeringHolder.getTimestamp() - firstTimestamp) / 100000);
        }
        steeringCursor.close();
        moreAdapter.close();
    }
}
