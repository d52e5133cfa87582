/*
 * Holds one steering-wheel angle sample (id, timestamp, angle) in mutable fields that convert to
 * and from SignedReading and can be copied. The reading's integer tenths become a float angle, and
 * toProto turns the angle back into tenths. Both constructors that take values go through setAll,
 * where a null id keeps the current id.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.SignedReading;

import com.melbevan.performance.android.experience.geo.TimeIndexSearcher.IndexEntry;
import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class SteeringWheelDataHolder
        implements CopyOnDemandHolder.Copyable<SteeringWheelDataHolder>,
        Copyable<SteeringWheelDataHolder>, IndexEntry {

    private long mId;
    private long mTimestamp;
    private float mSteeringWheelAngleDegrees;

    /**
     * An id and timestamp of -1 mark a sample with no stored row or recorded time.
     */
    public SteeringWheelDataHolder() {
        mId = -1;
        mTimestamp = -1;
        mSteeringWheelAngleDegrees = 0f;
    }

    /**
     * Copies every field, including the id.
     */
    public SteeringWheelDataHolder(SteeringWheelDataHolder copy) {
        copyFrom(copy);
    }

    /**
     * A null id leaves mId at its field default of 0 rather than -1, because setAll skips the
     * assignment.
     */
    public SteeringWheelDataHolder(Long id, long timestamp, float angle) {
        setAll(id, timestamp, angle);
    }

    /**
     * Divides by 10f to match bindValues: a value of -37 becomes -3.7f. The id is reset to -1.
     */
    public static SteeringWheelDataHolder fillFromProto(SignedReading model, SteeringWheelDataHolder holder) {
        holder.setAll(-1L,
                model.getTimestamp(),
                model.getValue() / 10f);
        return holder;
    }

    public long getId() {
        return mId;
    }

    public void setSteeringWheelAngle(float angle) {
        this.mSteeringWheelAngleDegrees = angle;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Copies the values of the specified SteeringWheelDataHolder into this object.
     */
    public void copyFrom(SteeringWheelDataHolder copy) {
        setAll(copy.getId(), copy.getTimestamp(),
                copy.getSteeringWheelAngle());
    }

    /**
     * Sets all values at once; the id is only set when it is non-null.
     */
    public void setAll(Long id, long timestamp, float angle) {
        if (id != null) {
            this.setId(id);
        }
        this.setTimestamp(timestamp);
        this.setSteeringWheelAngle(angle);
    }

    public float getSteeringWheelAngle() {
        return mSteeringWheelAngleDegrees;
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
    public SteeringWheelDataHolder copy() {
        return new SteeringWheelDataHolder(this);
    }

    /**
     * Multiplies by 10 and casts, which truncates toward zero: 12.34f becomes 123. The id is not
     * carried over.
     */
    public SignedReading toProto() {
        SignedReading.SignedBuilder builder = SignedReading.newBuilder();
        builder.setTimestamp(mTimestamp);
        builder.setValue((int) (mSteeringWheelAngleDegrees * 10f));
        return builder.build();
    }

    @Override
    public String toString() {
        return "SteeringWheelDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mSteeringWheelAngleDegrees=" + mSteeringWheelAngleDegrees +
                '}';
    }
}
