/*
 * Holds one engine rpm sample with a row id and timestamp, and converts to and from Measurement,
 * whose count field carries the rpm. Writes go through set, which leaves rowId unchanged when
 * given a null id.
 */
package com.melbevan.performance.android.experience.storage;

import com.melbevan.performance.android.experience.geo.TimeIndexSearcher;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

import app.telemetry.Measurement;

public class RpmDataHolder implements TimeIndexSearcher.IndexEntry,
        CopyOnDemandHolder.Copyable<RpmDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<RpmDataHolder> {
    /**
     * Auto incremented primary id for database.
     */
    private long rowId;

    /**
     * Timestamp of the measurement.
     */
    private long timestamp;


    private int rpm;

    public RpmDataHolder() {
        rowId = -1;
        timestamp = -1;
        rpm = 0;
    }

    /**
     * Fills all three fields through copyFrom; a null h throws NullPointerException.
     */
    public RpmDataHolder(RpmDataHolder h) {
        this.copyFrom(h);
    }

    /**
     * A null id leaves rowId at Java's default of 0, not the -1 the no-argument constructor sets.
     */
    public RpmDataHolder(Long id, long timestamp, int rpm) {
        this.set(id, timestamp, rpm);
    }

    /**
     * Overwrites dest in place with rowId -1, the record's timestamp and its count as rpm, then
     * returns the same dest.
     */
    public static RpmDataHolder copyFromProto(Measurement proto,
                                              RpmDataHolder dest) {
        dest.set(-1l,           // numeric id.
                proto.getTimestamp(),
                proto.getCount());
        return dest;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRpm(int pRpm) {
        rpm = pRpm;
    }

    public void setRowId(long pId) {
        rowId = pId;
    }

    /**
     * rowId is autoboxed, so it is always copied, including -1.
     */
    public void copyFrom(RpmDataHolder h) {
        set(h.getRowId(), h.getTimestamp(), h.getRpm());
    }

    public void set(Long pId, long pTimestamp, int pRpm) {
        if (null != pId) setRowId(pId);
        setTimestamp(pTimestamp);
        setRpm(pRpm);
    }

    public int getRpm() {
        return rpm;
    }

    /**
     * Time we got the measurement.
     *
     * @param pTimestamp Time of the update.
     */
    public void setTimestamp(long pTimestamp) {
        timestamp = pTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public RpmDataHolder copy() {
        return new RpmDataHolder(this);
    }

    /**
     * Carries only timestamp and rpm. Passing the result to copyFromProto gives back both values,
     * with rowId set to -1.
     */
    public Measurement toProto() {
        Measurement.MeasurementBuilder builder = Measurement.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setCount(rpm);
        return builder.build();
    }

    @Override
    public String toString() {
        return "RpmDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mRpm=" + rpm +
                '}';
    }
}
