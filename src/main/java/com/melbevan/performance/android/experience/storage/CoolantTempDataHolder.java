/*
 * Mutable value holder for one coolant temperature sample: a row id, a timestamp and an integer
 * temperature. It is filled from a Reading message through fromProto or copied from another
 * holder, and both paths go through setValues, so a field added here must be added there too.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.Reading;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class CoolantTempDataHolder implements CopyOnDemandHolder.Copyable<CoolantTempDataHolder>, Copyable<CoolantTempDataHolder> {

    /**
     * -1 marks a holder not backed by a database row.
     */
    private long id;
    private long timestamp;
    private int tempC;

    public CoolantTempDataHolder() {
        this.id = -1;
        this.timestamp = -1;
        this.tempC = 0;
    }

    /**
     * other must not be null; its id is copied too.
     */
    public CoolantTempDataHolder(final CoolantTempDataHolder other) {
        this.copyFrom(other);
    }

    public static CoolantTempDataHolder fromProto(
            final Reading proto,
            final CoolantTempDataHolder holder) {
        // Overwrites and returns the caller's holder, so one instance can be reused for many
        // readings.
        holder.setValues(
                -1L, // This holder is not backed by a database record.
                proto.getTimestamp(),
                proto.getValue());

        return holder;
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

    public void copyFrom(final CoolantTempDataHolder other) {
        this.setValues(
                other.getId(),
                other.getTimestamp(),
                other.getTempC());
    }

    /**
     * A null id leaves the current id unchanged, while timestamp and tempC are always replaced.
     */
    public void setValues(
            final Long id,
            final long timestamp,
            final int tempC) {
        if (id != null) {
            this.setId(id);
        }
        this.setTimestamp(timestamp);
        this.setTempC(tempC);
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
    public CoolantTempDataHolder copy() {
        return new CoolantTempDataHolder(this);
    }

    @Override
    public String toString() {
        return "CoolantTempDataHolder{" +
                "mId=" + id +
                ", mTimestamp=" + timestamp +
                ", mTemp_C=" + tempC +
                "}";
    }
}
