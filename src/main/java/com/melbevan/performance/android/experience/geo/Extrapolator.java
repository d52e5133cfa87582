package com.melbevan.performance.android.experience.geo;

import java.util.Date;

/**
 * Linear distance estimate from a fixed rate and a base time/distance pair.
 */
public class Extrapolator {

    private long rate;
    private Date baseTime;
    private long baseDistance;

    /**
     *
     * @param metersPerSecond rate per second
     * @param baseTime The initial time stamp
     * @param baseDistance The distance at the initial timestamp 
     */
    public Extrapolator(long metersPerSecond, Date baseTime, long baseDistance) {
        this.rate = metersPerSecond;
        this.baseTime = baseTime;
        this.baseDistance = baseDistance;
    }

    /**
     *
     * @param time Timestamp for which to extrapolate
     * @return Extrapolated distance at the given timestamp
     */
    public long estimateDistance(Date time) {

        long millisecondsPerSecond = 1000;
        long elapsedMillis = time.getTime() - baseTime.getTime();

        // Multiplies before dividing to keep sub-second precision, e.g. 20 m/s over 1500 ms gives
        // 30. Integer division truncates.
        return baseDistance + (rate * elapsedMillis) / millisecondsPerSecond;
    }

    /**
     *
     * @param time The timestamp to use as a base for future estimates
     * @param distance The distance to use as a base for future estimates
     */
    public void setBase(Date time, long distance) {
        baseTime = time;
        baseDistance = distance;
    }


}
