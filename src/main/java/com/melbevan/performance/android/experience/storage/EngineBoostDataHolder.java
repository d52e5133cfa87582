/*
 * Holds one boost-pressure reading as a mutable id, timestamp and kPa value. fromProto, copyFrom
 * and the copy constructor all fill it through assign. fromProto writes into the holder it is
 * given, so one instance can be reused across readings.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.EngineBoostData;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class EngineBoostDataHolder implements CopyOnDemandHolder.Copyable<EngineBoostDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<EngineBoostDataHolder> {

    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    /**
     * Id and timestamp start at -1 so that a fresh holder reads as unset.
     */
    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private int mPressure_k_pa = 0;

    public EngineBoostDataHolder() {

    }

    /**
     * The -1 id is boxed to a non-null Long, so assign overwrites any old id. A reused holder with
     * id 42 comes back with id -1 and the message's timestamp and pressure.
     */
    public static EngineBoostDataHolder fromProto(EngineBoostData ebd, EngineBoostDataHolder holder) {
        holder.assign(VALUE_NEGATIVE_ONE, ebd.getTimestamp(), ebd.getPressureKPa());
        return holder;
    }

    public EngineBoostDataHolder(final EngineBoostDataHolder source) {
        copyFrom(source);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void copyFrom(final EngineBoostDataHolder source) {

        assign(source.getId(), source.getTimestamp(), source.getPressureKPa());
    }

    /**
     * A null id keeps the current id, and timestamp and pressure are always overwritten. copyFrom
     * never passes null here, because getId's long boxes to a non-null Long.
     */
    public void assign(Long id, long timestamp, int k_pa) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);
        setPressureKPa(k_pa);
    }

    public int getPressureKPa() {
        return mPressure_k_pa;
    }

    public void setPressureKPa(int pressureKPa) {
        mPressure_k_pa = pressureKPa;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public EngineBoostDataHolder copy() {
        return new EngineBoostDataHolder(this);
    }

    @Override
    public String toString() {
        return "EngineBoostDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mPressure_k_pa=" + mPressure_k_pa +
                '}';
    }
}
