/*
 * Holds one engine vacuum reading as a mutable id, timestamp and pressure in mmHg. fromProto
 * copies an EngineVacuumData message into a holder the caller supplies, while copyFrom and the
 * copy constructor copy another holder. Each of these paths ends in assign.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.EngineVacuumData;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class EngineVacuumDataHolder implements CopyOnDemandHolder.Copyable<EngineVacuumDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<EngineVacuumDataHolder> {

    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    /**
     * Id and timestamp start at -1 to read as unset, and pressure starts at 0.
     */
    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private int mPressure_mm_hg = 0;

    public EngineVacuumDataHolder() {

    }

    /**
     * Resets the id to -1 on every call. A reused holder with id 7 comes back with id -1 and the
     * message's timestamp and pressure.
     */
    public static EngineVacuumDataHolder fromProto(final EngineVacuumData ed, EngineVacuumDataHolder holder) {
        holder.assign(VALUE_NEGATIVE_ONE, ed.getTimestamp(), ed.getPressureMmHg());
        return holder;
    }

    public EngineVacuumDataHolder(final EngineVacuumDataHolder source) {
        copyFrom(source);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void copyFrom(final EngineVacuumDataHolder source) {

        assign(source.getId(), source.getTimestamp(), source.getPressureMmHg());
    }

    /**
     * Only a null id keeps the existing id, and timestamp and pressure are always replaced.
     */
    public void assign(Long id, long timestamp, int mmHg) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);
        setPressureMmHg(mmHg);
    }

    public int getPressureMmHg() {
        return mPressure_mm_hg;
    }

    public void setPressureMmHg(int pressureMmHg) {
        mPressure_mm_hg = pressureMmHg;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Returns a new holder with equal fields, so changes to the copy don't affect this one.
     */
    @Override
    public EngineVacuumDataHolder copy() {
        return new EngineVacuumDataHolder(this);
    }

    @Override
    public String toString() {
        return "EngineVacuumDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mPressure_mm_hg=" + mPressure_mm_hg +
                '}';
    }
}
