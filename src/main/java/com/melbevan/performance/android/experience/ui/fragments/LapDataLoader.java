/*
 * Fills the brake series of a GraphDataTask from stored brake-pedal rows for the fragment's runId,
 * and is meant to run as a Runnable. Each row adds its pedal percent to brakeValues and its time
 * offset to brakeTimes, so the two lists stay index-aligned. The adapter and cursor are opened and
 * closed within one run.
 */
package com.melbevan.performance.android.experience.ui.fragments;

import android.database.Cursor;

import app.telemetry.Record2;

import com.melbevan.performance.android.experience.storage.DbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataDbAdapter;
import com.melbevan.performance.android.experience.storage.BrakePedalDataHolder;

class LapDataLoader implements Runnable {
    final GraphDataTask holder;

    LapDataLoader(GraphDataTask graphDataTask) {
        this.holder = graphDataTask;
    }

    @Override
    public void run() {
        DbAdapter<BrakePedalDataDbAdapter, Record2> adapter = new BrakePedalDataDbAdapter(this.holder.fragment.getActivity());
        adapter.open();
        // The cursor comes from the adapter's first-row query for the run; fromCursor reads
        // whichever row it is on.
        Cursor cursor = adapter.queryFirst(this.holder.fragment.runId);
        // The first row's timestamp becomes the zero point. If fromCursor returns null there,
        // nothing is added, but the cursor and adapter are still closed.
        BrakePedalDataHolder fromCursor = BrakePedalDataDbAdapter.fromCursor(cursor);
        if (fromCursor != null) {
            long timestamp = fromCursor.getTimestamp();
            // The loop runs getCount times from the current row. The first row is read again here,
            // so its offset is always 0.
            for (int i = 0; i < cursor.getCount(); i++) {
                BrakePedalDataHolder current = BrakePedalDataDbAdapter.fromCursor(cursor);
                this.holder.brakeValues.add(Integer.valueOf(current.getBrakePedalPercent()));
                // A row 300000 past the first row stores 300000 / 100000 = 3. Integer division
                // drops the remainder.
                this.holder.brakeTimes.add(Long.valueOf((current.getTimestamp() - timestamp) / 100000L));
                cursor.moveToNext();
            }
        }
        cursor.close();
        adapter.close();
    }
}
