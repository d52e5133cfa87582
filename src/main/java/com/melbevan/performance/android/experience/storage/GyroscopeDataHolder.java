/*
 * Holds one mutable gyroscope sample made of an id, a timestamp and three int rotation values, and
 * converts it to and from a VehicleDataPoint proto. fillFromProto and toProto share one field
 * mapping: X goes to the raw value, Y to the scale and Z to the offset. Holders can be reused,
 * because fillFromProto and copyFrom overwrite every field of an existing instance instead of
 * allocating a new one.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.VehicleDataPoint;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

/**
 * GyroscopeDataHolder is a value holder used to hold gyroscope data information.
 */
public class GyroscopeDataHolder implements CopyOnDemandHolder.Copyable<GyroscopeDataHolder>, Copyable<GyroscopeDataHolder> {

    /**
     * -1 marks a sample with no assigned id, both from the default constructor and after
     * fillFromProto.
     */
    private long sampleId;
    private long timestamp;

    private int rotationX;
    private int rotationY;
    private int rotationZ;

    public GyroscopeDataHolder() {
        sampleId = -1l;
        timestamp = -1l;
        rotationX = 0;
        rotationY = 0;
        rotationZ = 0;
    }

    public GyroscopeDataHolder(GyroscopeDataHolder other) {
        copyFrom(other);
    }

    /**
     * When id is null, setAll skips setId, so sampleId keeps Java's field default of 0 rather than
     * -1.
     */
    public GyroscopeDataHolder(Long id, long timestamp, int rotationX, int rotationY, int rotationZ) {
        setAll(id, timestamp, rotationX, rotationY, rotationZ);
    }

    /**
     * Fills the passed in holder using the passed in {@code VehicleDataPoint}.
     *
     * @param proto  The {@code VehicleDataPoint} proto used to populate the holder.
     * @param holder The holder that will be populated.
     * @return The holder that was populated.
     */
    public static GyroscopeDataHolder fillFromProto(VehicleDataPoint proto, GyroscopeDataHolder holder) {
        // The id is forced to -1 because the proto carries none. So toProto followed by
        // fillFromProto keeps the timestamp and rotations but loses the id.
        holder.setAll(-1l, proto.getTimestamp(), proto.getRawValue(), proto.getScale(), proto.getOffset());
        return holder;
    }

    public long getId() {
        return sampleId;
    }

    public void setRotationX(int rotation) {
        rotationX = rotation;
    }

    public void setId(long mId) {
        this.sampleId = mId;
    }

    public void copyFrom(GyroscopeDataHolder other) {
        // getId() is autoboxed into a non-null Long, so copyFrom always copies the id, unlike a
        // direct setAll call with null.
        setAll(other.getId(), other.getTimestamp(), other.getRotationX(), other.getRotationY(), other.getRotationZ());
    }

    public void setAll(Long id, long timestamp, int rotationX, int rotationY, int rotationZ) {
        // A null id keeps the holder's current id and still overwrites the other four fields.
        if (id != null) {
            setId(id);
        }
        setTimestamp(timestamp);
        setRotationX(rotationX);
        setRotationY(rotationY);
        setRotationZ(rotationZ);
    }

    public int getRotationX() {
        return rotationX;
    }

    public void setRotationY(int rotation) {
        rotationY = rotation;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRotationY() {
        return rotationY;
    }

    public void setRotationZ(int rotation) {
        rotationZ = rotation;
    }

    @Override
    public GyroscopeDataHolder copy() {
        // Every field is a primitive, so the copy shares no state with this holder.
        return new GyroscopeDataHolder(this);
    }

    public int getRotationZ() {
        return rotationZ;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The id is not written, and each rotation goes into the proto field that fillFromProto reads
     * it back from.
     */
    public VehicleDataPoint toProto() {
        VehicleDataPoint.Builder builder = VehicleDataPoint.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setRawValue(rotationX);
        builder.setScale(rotationY);
        builder.setOffset(rotationZ);
        return builder.build();
    }

    @Override
    public String toString() {
        return "GyroscopeDataHolder{" +
                "mId=" + sampleId +
                ", mTimestamp=" + timestamp +
                ", mRotationX_milliDps=" + rotationX +
                ", mRotationY_milliDps=" + rotationY +
                ", mRotationZ_milliDps=" + rotationZ +
                '}';
    }
}
