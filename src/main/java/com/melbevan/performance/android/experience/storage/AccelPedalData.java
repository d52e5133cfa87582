/*
 * Mutable holder for one accelerator pedal sample: a row id, a timestamp and an integer pedal
 * value, convertible to and from an ExtendedRecord. The copy constructor, copyFrom and fromProto
 * all go through set, which keeps the current id when given a null id. fromProto refills an
 * instance the caller supplies rather than allocating one, so a single holder can be reused across
 * many records.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.ExtendedRecord;

import com.melbevan.performance.android.experience.geo.TimeIndexSearcher;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;
import com.melbevan.performance.android.experience.util.Copyable;

/**
 * Accelerator pedal data
 */
public class AccelPedalData implements TimeIndexSearcher.IndexEntry,
        CopyOnDemandHolder.Copyable<AccelPedalData>,
        Copyable<AccelPedalData> {

    private long id;
    private long timestamp;
    private int accelPedalPercentE2;

    /**
     * Starts with id and timestamp at -1, the same id that fromProto assigns.
     */
    public AccelPedalData(){
        id = -1;
        timestamp = -1;
        accelPedalPercentE2 = 0;
    }

    public AccelPedalData(AccelPedalData that) {
        copyFrom(that);
    }

    /**
     * With a null id, set skips setId, so id stays at the Java field default 0 rather than -1.
     */
    public AccelPedalData(Long id, long timestamp, int accelPedalPercentE2) {
        set(id, timestamp, accelPedalPercentE2);
    }

    /**
     * Maps the record's count to the pedal value and sets id to -1; the passed object itself is
     * changed and returned.
     */
    public static AccelPedalData fromProto(ExtendedRecord extpRecord, AccelPedalData accelPedalData) {
        accelPedalData.set(-1L, extpRecord.getTimestamp(), extpRecord.getCount());
        return accelPedalData;
    }

    public int getAccelPedalPercent() {
        return accelPedalPercentE2;
    }

    public void setAccelPedalPercent(int accelPedalPercentE2) {
        this.accelPedalPercentE2 = accelPedalPercentE2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void copyFrom(AccelPedalData value) {
        set(value.getId(),
                value.getTimestamp(),
                value.getAccelPedalPercent());
    }

    public void set(Long id, long timestamp, int accelPedalPercentE2) {
        if (id != null) {
            setId(id);
        }
        setTimestamp(timestamp);
        setAccelPedalPercent(accelPedalPercentE2);
    }

    public long getId() {
        return id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public AccelPedalData copy() {
        return new AccelPedalData(this);
    }

    /**
     * Writes only the timestamp and the pedal value as count; the id is not carried, so fromProto
     * on the result yields id -1.
     */
    public ExtendedRecord toProto() {
        ExtendedRecord.ExtendedRecordBuilder builder = ExtendedRecord.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setCount(accelPedalPercentE2);
        return builder.build();
    }

    @Override
    public String toString() {
        return "AccelPedalDataHolder{" +
                "mId=" + id +
                ", mTimestamp=" + timestamp +
                ", mAccelPedalPercent_e2=" + accelPedalPercentE2 +
                '}';
    }
}
