/*
 * Mutable value holder for one brake-pedal sample: a row id, a timestamp and an integer pedal
 * value. It converts to and from the Record2 message and copies itself field by field, and every
 * constructor except the no-argument one goes through setValues. fromProto fills a holder the
 * caller supplies, so one instance can be reused across many incoming messages.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.Record2;

import com.melbevan.performance.android.experience.geo.TimeIndexSearcher;
import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class BrakePedalDataHolder implements
        Copyable<BrakePedalDataHolder>,
        TimeIndexSearcher.IndexEntry,
        CopyOnDemandHolder.Copyable<BrakePedalDataHolder> {

    /**
     * -1 marks a holder that is not backed by a database row.
     */
    private long id;
    private long timestamp;
    private int brakePedalPercent; // e2

    public BrakePedalDataHolder() {
        this.id = -1;
        this.timestamp = -1;
        this.brakePedalPercent = 0;
    }

    public BrakePedalDataHolder(final BrakePedalDataHolder other) {
        // other must not be null; its id is copied as well, including -1.
        this.copyFrom(other);
    }

    public BrakePedalDataHolder(
            final Long id,
            final long timestamp,
            final int brakePedalPercent) {
        // The no-argument constructor does not run here, so a null id leaves id at the Java
        // default 0; for example new BrakePedalDataHolder(null, 5L, 20) has id 0, timestamp 5 and
        // value 20.
        this.setValues(id, timestamp, brakePedalPercent);
    }

    public static BrakePedalDataHolder fromProto(
            final Record2 proto,
            final BrakePedalDataHolder holder) {
        // The same holder is overwritten and returned, so callers that keep it must copy it before
        // the next call.
        holder.setValues(
                -1L, // This holder is not backed by a database record.
                proto.getTimestamp(),
                proto.getValue());

        return holder;
    }

    public int getBrakePedalPercent() {
        return brakePedalPercent;
    }

    public void setBrakePedalPercent(final int brakePedalPercent) {
        this.brakePedalPercent = brakePedalPercent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void copyFrom(final BrakePedalDataHolder other) {
        this.setValues(
                other.getId(),
                other.getTimestamp(),
                other.getBrakePedalPercent());
    }

    /**
     * A null id leaves the current id unchanged; the third parameter, tempC, sets
     * brakePedalPercent.
     */
    public void setValues(
            final Long id,
            final long timestamp,
            final int tempC) {
        if (id != null) {
            this.setId(id);
        }
        this.setTimestamp(timestamp);
        this.setBrakePedalPercent(tempC);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public BrakePedalDataHolder copy() {
        return new BrakePedalDataHolder(this);
    }

    /**
     * The id is not carried into the message, so a holder rebuilt with fromProto gets -1 instead.
     */
    public Record2 toProto() {
        final Record2.RecordBuilder result = Record2.newBuilder();
        result.setTimestamp(timestamp);
        result.setValue(brakePedalPercent);
        return result.build();
    }

    @Override
    public String toString() {
        return "BrakePedalDataHolder{" +
                "mId=" + id +
                ", mTimestamp=" + timestamp +
                ", mBrakePedalPercent_e2=" + brakePedalPercent +
                "}";
    }
}
