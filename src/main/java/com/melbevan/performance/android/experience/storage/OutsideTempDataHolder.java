/*
 * Holds one outside temperature sample with a row id and timestamp, and converts to and from
 * ValueRecord, whose count field carries the temperature. Writes after construction go through
 * set, which leaves rowId unchanged when given a null id.
 */
package com.melbevan.performance.android.experience.storage;

import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

import app.telemetry.ValueRecord;

public class OutsideTempDataHolder implements CopyOnDemandHolder.Copyable<OutsideTempDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<OutsideTempDataHolder> {
    /**
     * Auto incremented primary rowId for database.
     */
    private long rowId;

    /**
     * Timestamp of the measurement.
     */
    private long timestamp;

    /**
     * Temperature.
     */
    private int temp;

    public OutsideTempDataHolder() {
        rowId = -1;
        timestamp = -1;
        temp = 0;
    }

    /**
     * Fills every field through copyFrom; a null h throws NullPointerException.
     */
    public OutsideTempDataHolder(OutsideTempDataHolder h) {
        copyFrom(h);
    }

    /**
     * A null id skips setRowId, so rowId stays at Java's default of 0, unlike the -1 the
     * no-argument constructor sets.
     */
    public OutsideTempDataHolder(Long id, long timestamp, int temp_c) {
        this.set(id, timestamp, temp_c);
    }

    /**
     * Overwrites dest in place with rowId -1 and the record's timestamp and count, then returns
     * the same dest.
     */
    public static OutsideTempDataHolder copyFromProto(ValueRecord proto,
                                                      OutsideTempDataHolder dest) {
        dest.set(-1l,           // numeric rowId.
                proto.getTimestamp(),
                proto.getCount());
        return dest;
    }

    public long getRowId() {
        return rowId;
    }

    public void setTemp(int pTempC) {
        temp = pTempC;
    }

    public void setRowId(long pId) {
        rowId = pId;
    }

    /**
     * rowId is autoboxed here, so set never receives null from this call and always copies it.
     */
    public void copyFrom(OutsideTempDataHolder h) {
        set(h.getRowId(), h.getTimestamp(), h.getTemp());
    }

    public void set(Long pId, long pTimestamp, int pTempC) {
        if (null != pId) setRowId(pId);
        setTimestamp(pTimestamp);
        setTemp(pTempC);
    }

    public int getTemp() {
        return temp;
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
    public OutsideTempDataHolder copy() {
        return new OutsideTempDataHolder(this);
    }

    /**
     * Only timestamp and temperature go into the record; copyFromProto on the result restores both
     * but sets rowId to -1.
     */
    public ValueRecord toProto() {
        ValueRecord.ValueRecordBuilder builder = ValueRecord.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setCount(temp);
        return builder.build();
    }

    @Override
    public String toString() {
        return "OutsideTempDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mTemp=" + temp +
                '}';
    }
}
