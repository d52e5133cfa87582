/*
 * Loads a thinned, smoothed accelerometer trace of the comparison run into the graph task's B
 * lists. run reads every 20th record for fragment.fragment.compareRunId and appends longitudinal
 * and lateral values and relative timestamps. It then stores smoothed copies of both value lists.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.Record;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.ui.utilities.Smoother;

class RunGraphLoader implements Runnable{

    final long startTimestamp;
    final RunReviewGraphTask fragment;

    RunGraphLoader(RunReviewGraphTask f, long start) {
        startTimestamp = start;
        fragment = f;
    }

    @Override
    public void run() {
        DbAdapter<AccelerometerDataDao, Record> accelDataAdapter = new AccelerometerDataDao(fragment.fragment.getActivity());
        accelDataAdapter.open();
        AccelerometerData accData;
        Cursor accelDataCursor = accelDataAdapter.queryFirst(fragment.fragment.compareRunId);
        // only every 20th sample is loaded for the graph
        for (int i = 0; i < accelDataCursor.getCount() / 20; i++) {
            accData = AccelerometerDataDao.fromCursor(accelDataCursor);
            // Dividing by 1000.0 turns 1500 into 1.5; X feeds the longitudinal list and Y the
            // lateral list.
            fragment.longitudinalGValuesB.add(accData.getAccelerationX() / 1000.0);
            fragment.lateralGValuesB.add(accData.getAccelerationY() / 1000.0);
            // e.g. 2,500,000 after the start becomes 25. AccelGraphSeekUpdater scales run times
            // back up by the same 100000.
            fragment.gTimestampsB.add((accData.getTimestamp() - startTimestamp) / 100000L);
            // Skips ahead 20 records. With 45 records the loop runs 45 / 20 = 2 times, reading
            // rows 0 and 20, and row 40 is never reached.
            accelDataCursor.move(20);
        }
        accelDataAdapter.close();
        // The lists are appended to and never cleared here, so the smoothed copies cover every
        // value added so far.
        fragment.lateralGValuesBAtTimestamps = Smoother.smoothDoubles(fragment.lateralGValuesB);
        fragment.longitudinalGValuesBAtTimestamps = Smoother.smoothDoubles(fragment.longitudinalGValuesB);
    }
}
