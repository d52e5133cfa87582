/*
 * Holds one accelerometer calibration record: a row id, the calibration time, three per-axis
 * integer offsets, and the number of measurements and duration behind them. The constructor passes
 * each argument through its setter, and the class has setters but no getters, so values go in but
 * nothing here reads them back out.
 */
package com.melbevan.performance.android.experience.storage;

import java.util.Date;

public class AccelCalibrationData {
    private long id;
    private Date timestamp;
    private int xMilliGOffset;
    private int yMilliGOffset;
    private int zMilliGOffset;
    private int numMeasurements;
    private int lengthInMilliseconds;

    /**
     * Argument order matches the column order AccelCalibDataDbAdapter.fromCursor reads: _id,
     * timestamp, the x, y and z offsets, measurement count, then length in milliseconds.
     */
    public AccelCalibrationData(long id, Date timestamp, int xMilliGOffset, int yMilliGOffset, int zMilliGOffset,int numMeasurements,int lengthInMilliseconds) {
        setId(id);
        setTimestamp(timestamp);
        setXMilliGOffset(xMilliGOffset);
        setYMilliGOffset(yMilliGOffset);
        setZMilliGOffset(zMilliGOffset);
        setNumMeasurements(numMeasurements);
        setLengthInMilliseconds(lengthInMilliseconds);
    }

    public void setLengthInMilliseconds(int lengthInMilliseconds) {
        this.lengthInMilliseconds = lengthInMilliseconds;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setNumMeasurements(int numMeasurements) {
        this.numMeasurements = numMeasurements;
    }

    public void setXMilliGOffset(int xMilliGOffset) {
        this.xMilliGOffset = xMilliGOffset;
    }

    public void setYMilliGOffset(int yMilliGOffset) {
        this.yMilliGOffset = yMilliGOffset;
    }

    public void setZMilliGOffset(int zMilliGOffset) {
        this.zMilliGOffset = zMilliGOffset;
    }
}
