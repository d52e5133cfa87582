package com.melbevan.performance.android.experience.storage;

import app.telemetry.CountRecord2;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

/**
 * One steering torque sample. It uses the same CountRecord2 mapping as the torque adapter.
 */
public class SteeringWheelTorqueDataHolder
        implements CopyOnDemandHolder.Copyable<SteeringWheelTorqueDataHolder>,
        Copyable<SteeringWheelTorqueDataHolder> {

    private long mId;
    private long mTimestamp;
    private int mSteeringWheelTorqueNm;

    /**
     * An id and timestamp of -1 mark a sample that is not yet set.
     */
    public SteeringWheelTorqueDataHolder() {
        mId = -1;
        mTimestamp = -1;
        mSteeringWheelTorqueNm = 0;
    }

    public SteeringWheelTorqueDataHolder(SteeringWheelTorqueDataHolder copy) {
        copyFrom(copy);
    }

    /**
     * Long value goes to the timestamp and int value to torque, mirroring bindValues. The id is
     * reset to -1.
     */
    public static SteeringWheelTorqueDataHolder fillFromProto(CountRecord2 model, SteeringWheelTorqueDataHolder holder) {
        holder.setAll(-1L,
                model.getLongValue(),
                model.getIntValue());
        return holder;
    }

    public long getId() {
        return mId;
    }

    public void setSteeringWheelTorqueNm(int nm) {
        this.mSteeringWheelTorqueNm = nm;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Copies the values of the specified SteeringWheelTorqueDataHolder into this object.
     */
    public void copyFrom(SteeringWheelTorqueDataHolder copy) {
        setAll(copy.getId(), copy.getTimestamp(),
                copy.getSteeringWheelTorqueNm());
    }

    /**
     * Sets all values at once; the id is only set when it is non-null.
     */
    public void setAll(Long id, long timestamp, int nm) {
        // A null id leaves mId as it was. Boxed primitive ids from copyFrom are never null.
        if (id != null) {
            this.setId(id);
        }
        this.setTimestamp(timestamp);
        this.setSteeringWheelTorqueNm(nm);
    }

    public int getSteeringWheelTorqueNm() {
        return mSteeringWheelTorqueNm;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Returns a new object that has the same parameters as this.
     *
     * @return copy
     */
    @Override
    public SteeringWheelTorqueDataHolder copy() {
        return new SteeringWheelTorqueDataHolder(this);
    }

    @Override
    public String toString() {
        return "SteeringWheelTorqueDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mSteeringWheelTorqueNm=" + mSteeringWheelTorqueNm +
                '}';
    }
}
