/*
 * Holds one torque reading as a mutable id, timestamp and torque. It is filled through assign,
 * either from a TokenRecord by fromProto or from another holder by copyFrom, or it is set field by
 * field. fromProto writes into the holder passed in, so callers may reuse one instance.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.TokenRecord;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class EngineTorqueDataHolder implements CopyOnDemandHolder.Copyable<EngineTorqueDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<EngineTorqueDataHolder> {

    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    /**
     * Id and timestamp start at -1 to read as unset.
     */
    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private int mTorque_Nm = 0;

    public EngineTorqueDataHolder() {

    }

    /**
     * The record's offset becomes the torque. The id is reset to -1, so a reused holder keeps no
     * stale row id.
     */
    public static EngineTorqueDataHolder fromProto (final TokenRecord r, EngineTorqueDataHolder holder){
        holder.assign(VALUE_NEGATIVE_ONE, r.getTimestamp(), r.getOffset());
        return holder;
    }

    public EngineTorqueDataHolder(final EngineTorqueDataHolder source) {
        copyFrom(source);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void copyFrom(final EngineTorqueDataHolder source) {

        assign(source.getId(), source.getTimestamp(), source.getTorqueNm());
    }

    /**
     * A null id leaves the current id in place. copyFrom always passes a boxed long, so a copy
     * carries the source's id.
     */
    public void assign(Long id, long timestamp, int torqueNm) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);
        setTorqueNm(torqueNm);
    }

    public int getTorqueNm() {
        return mTorque_Nm;
    }

    public void setTorqueNm(int torque_nm) {
        mTorque_Nm = torque_nm;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public EngineTorqueDataHolder copy() {
        return new EngineTorqueDataHolder(this);
    }

    @Override
    public String toString() {
        return "EngineTorqueDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mTorque_Nm=" + mTorque_Nm +
                '}';
    }
}
