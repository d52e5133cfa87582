/*
 * Reads a run's accelerometer rows and samples every twentieth one into the owning
 * RunReviewGraphTask: scaled longitudinal and lateral values plus relative timestamps. It then
 * stores smoothed copies of both value lists on the owner. The owner's lists must exist before run
 * is called.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.Record;

import com.melbevan.performance.android.experience.storage.AccelerometerData;
import com.melbevan.performance.android.experience.storage.AccelerometerDataDao;
import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.ui.utilities.Smoother;

class LoadRouteDataTask implements Runnable {

    final long startTime;
    final RunReviewGraphTask owner;

    LoadRouteDataTask(final RunReviewGraphTask owner, final long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    public void run() {
        final DbAdapter<AccelerometerDataDao, Record> accData = new AccelerometerDataDao(owner.fragment.getActivity());
        accData.open();
        final Cursor accDataCursor = accData.queryFirst(owner.fragment.runId);

        final int accDataEveryNItems = 20;
        // The loop runs count / 20 times, rounded down. For 105 rows it reads 5 samples at offsets
        // 0, 20, 40, 60 and 80 from the first row, and rows past the last full stride are skipped.
        for (int i = 0; i < (accDataCursor.getCount() / accDataEveryNItems); ++i) {
            final AccelerometerData row = AccelerometerDataDao.fromCursor(accDataCursor);
            final double accX = row.getAccelerationX();
            final double accY = row.getAccelerationY();
            owner.longitudinalGValuesA.add(accX / 1000);
            owner.lateralGValuesA.add(accY / 1000);
            owner.lateralGTimestamps.add((row.getTimestamp() - startTime) / 100000);
            accDataCursor.move(accDataEveryNItems);
        }
        accDataCursor.close();
        accData.close();
        // Smoothing runs only after the cursor and adapter are closed, and covers every sample
        // added above.
        owner.lateralGValuesAtTimestamps = Smoother.smoothDoubles(owner.lateralGValuesA);
        owner.longitudinalGValuesAtTimestamps = Smoother.smoothDoubles(owner.longitudinalGValuesA);
    }
}
