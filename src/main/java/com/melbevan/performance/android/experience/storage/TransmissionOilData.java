/*
 * Mutable holder for one transmission oil sample: row id, timestamp and an integer temperature.
 * The copy constructor, copyFrom and fromProto all pass through set, which leaves the id unchanged
 * when given null. fromProto fills a caller-supplied instance from a SampleRecord, taking the
 * temperature from its offset field, and returns that same instance.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.SampleRecord;

import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;
import com.melbevan.performance.android.experience.util.Copyable;

/**
 * Transmission oil temperature data
 */
public class TransmissionOilData implements CopyOnDemandHolder.Copyable<TransmissionOilData>, Copyable<TransmissionOilData> {

    private long id;
    private long timestamp;
    private int tempC;

    public TransmissionOilData(){
        id = -1;
        timestamp = -1;
        tempC = 0;
    }

    public TransmissionOilData(TransmissionOilData that) {
        copyFrom(that);
    }

    /**
     * Sets id to -1, matching the no-arg default, so a holder reused across records never keeps an
     * earlier row id.
     */
    public static TransmissionOilData fromProto(SampleRecord sampleRecord, TransmissionOilData transmissionOilData) {
        transmissionOilData.set(-1L, sampleRecord.getTimestamp(), sampleRecord.getOffset());
        return transmissionOilData;
    }

    public long getId() {
        return id;
    }

    public void setTempC(int tempC) {
        this.tempC = tempC;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void copyFrom(TransmissionOilData value) {
        set(value.getId(),
                value.getTimestamp(),
                value.getTempC());
    }

    /**
     * The id is a boxed Long so callers can update timestamp and temperature alone by passing
     * null.
     */
    public void set(Long id, long timestamp, int tempC) {
        if (id != null) {
            setId(id);
        }
        setTimestamp(timestamp);
        setTempC(tempC);
    }

    public int getTempC() {
        return tempC;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public TransmissionOilData copy() {
        return new TransmissionOilData(this);
    }

    @Override
    public String toString() {
        return "TransmissionOilDataHolder{" +
                "mId=" + id +
                ", mTimestamp=" + timestamp +
                ", mTemp_C=" + tempC +
                '}';
    }
}
