/*
 * Writes location and accelerometer samples through their stores and reads them back. The rows of
 * one run must not show up in another.
 */
package com.melbevan.performance.android.experience.storage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import app.telemetry.Record;
import app.telemetry.VehicleDataDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorSampleStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setCode carries the bearing read back by getBearingE6.
     */
    static VehicleDataDetail fix(long time, int latE7, int lonE7) {
        return VehicleDataDetail.newBuilder().setTimestamp(time).setRawValue(latE7).setScale(lonE7)
                .setCode(90000000).setFlags(500).setStatus(1200).setIndex(3000).build();
    }

    /** The service flushes locations with insertAll and accelerometer rows with replaceAll. */
    @Test
    public void samplesAreReadBackForTheirRunOnly() {
        LocationDataStore locations = new LocationDataStore(context).open();
        VehicleDataDetail[] fixes = {fix(1000L, 423000000, -830000000), fix(2000L, 423000100, -830000100)};
        // The count argument limits how many entries of the array are written. Run 7 gets both
        // fixes and run 8 only the first.
        locations.insertAll(7L, fixes, 2);
        locations.insertAll(8L, fixes, 1);

        Cursor run = locations.queryFirst(7L);
        // Run 7 has two rows, so run 8's copy of the first fix is not mixed in.
        assertEquals(2, run.getCount());
        LocationDataHolder first = LocationDataStore.readHolder(run);
        assertEquals(1000L, first.getTimestamp());
        assertEquals(423000000, first.getLatitudeE7());
        assertEquals(-830000000, first.getLongitudeE7());
        assertEquals(90000000, first.getBearingE6());

        AccelerometerDataDao accel = new AccelerometerDataDao(context).open();
        accel.replaceAll(7L, new Record[]{Record.newBuilder().setTimestamp(1000L).setIndex(250)
                .setQuantity(10).setOffset(-5).build()}, 1);
        AccelerometerData sample = AccelerometerDataDao.fromCursor(accel.queryFirst(7L));
        assertEquals(1000L, sample.getTimestamp());
        // The accelerometer values are read back negated and reordered: index 250 becomes x =
        // -250, offset -5 becomes y = 5, and quantity 10 becomes z = -10.
        assertEquals(-250, sample.getAccelerationX());
        assertEquals(5, sample.getAccelerationY());
        assertEquals(-10, sample.getAccelerationZ());
        // Accelerometer rows were written only for run 7, so run 8 has none.
        assertEquals(0, accel.query(8L).getCount());
    }
}
