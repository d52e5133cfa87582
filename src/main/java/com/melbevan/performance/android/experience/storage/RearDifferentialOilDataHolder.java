/*
 * Holds one rear differential oil temperature sample with a row id and timestamp. It can be filled
 * from a CountRecord, whose count field carries the temperature, but has no conversion back to a
 * record.
 */
package com.melbevan.performance.android.experience.storage;

import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

import app.telemetry.CountRecord;

public class RearDifferentialOilDataHolder implements CopyOnDemandHolder.Copyable<RearDifferentialOilDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<RearDifferentialOilDataHolder> {
    /**
     * Auto incremented primary rowId for database.
     */
    private long rowId;

    /**
     * Timestamp of the measurement.
     */
    private long timestamp;

    /**
     * Temperature in Celcius.
     */
    private int temp;

    public RearDifferentialOilDataHolder() {
        rowId = -1;
        timestamp = -1;
        temp = 0;
    }

    /**
     * Fills all three fields through copyFrom; a null h throws NullPointerException.
     */
    public RearDifferentialOilDataHolder(RearDifferentialOilDataHolder h) {
        copyFrom(h);
    }

    /**
     * Overwrites dest in place, setting rowId to -1 and the temperature to the record's count,
     * then returns the same dest.
     */
    public static RearDifferentialOilDataHolder copyFromProto(CountRecord proto,
                                                              RearDifferentialOilDataHolder dest) {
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
     * rowId is autoboxed, so set never receives null from this call and always copies it.
     */
    public void copyFrom(RearDifferentialOilDataHolder h) {
        set(h.getRowId(), h.getTimestamp(), h.getTemp());
    }

    /**
     * A null pId leaves rowId as it was, so reusing a holder with a null id keeps its earlier row
     * id.
     */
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
    public RearDifferentialOilDataHolder copy() {
        return new RearDifferentialOilDataHolder(this);
    }

    @Override
    public String toString() {
        return "RearDifferentialOilDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mTemp_C=" + temp +
                '}';
    }
}
