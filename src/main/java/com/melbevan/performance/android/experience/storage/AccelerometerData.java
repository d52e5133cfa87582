/*
 * Holds one accelerometer sample (row id, timestamp and three integer axis values) and converts it
 * to and from a telemetry Record. Values arrive through the constructors, copyFrom or setAll;
 * setAll writes all five fields under the instance lock. fromProto fills a caller-supplied
 * instance from a Record, and toProto builds a new Record from the current fields. The two
 * conversions use different fields and signs: fromProto negates index, offset and quantity into X,
 * Y and Z, while toProto writes X, Y and Z unchanged into index, quantity and offset.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.Record;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class AccelerometerData implements CopyOnDemandHolder.Copyable<AccelerometerData>, Copyable<AccelerometerData>
{
    /**
     * Stays -1 until setAll receives a non-null row id; fromProto explicitly sets it back to -1.
     */
    private long rowId = -1;
    private long timestamp = -1;
    private int accelerationX;
    private int accelerationY;
    private int accelerationZ;

    public AccelerometerData()
    {
        accelerationX = 0;
        accelerationY = 0;
        accelerationZ = 0;
    }

    public AccelerometerData(AccelerometerData data)
    {
        copyFrom(data);
    }

    public AccelerometerData(Long rowId, long timestamp, int accelerationX, int accelerationY, int accelerationZ)
    {
        setAll(rowId, timestamp, accelerationX, accelerationY, accelerationZ);
    }

    /**
     * Example: a Record whose index is 250 gives -250. Inside these helpers the parameter name
     * shadows the class name, so AccelerometerData here refers to the Record.
     */
    public static int negatedAccelX(Record AccelerometerData)
    {
        return AccelerometerData.getIndex() * -1;
    }

    /**
     * Overwrites every field of dto, including rowId, which becomes -1, and returns the same
     * instance, so no new object is created.
     */
    public static AccelerometerData fromProto(Record AccelerometerData, AccelerometerData dto)
    {
        dto.setAll(-1L, AccelerometerData.getTimestamp(), negatedAccelX(AccelerometerData), negatedAccelY(AccelerometerData), negatedAccelZ(AccelerometerData));
        return dto;
    }

    private static int negatedAccelY(Record AccelerometerData)
    {
        return AccelerometerData.getOffset() * -1;
    }

    private static int negatedAccelZ(Record AccelerometerData)
    {
        return AccelerometerData.getQuantity() * -1;
    }

    public int getAccelerationX() {
        return accelerationX;
    }

    public void setAccelerationX(int accelerationX) {
        this.accelerationX = accelerationX;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Locks only this instance while reading the other object's fields. rowId is always copied,
     * because the long is boxed to a non-null Long for setAll.
     */
    public synchronized void copyFrom(AccelerometerData other){
        setAll(other.rowId, other.timestamp, other.accelerationX, other.accelerationY, other.accelerationZ);
    }

    /**
     * A null rowId keeps the current id, so the value constructor can create a sample whose id
     * stays at -1.
     */
    public synchronized void setAll(Long rowId, long timestamp, int accelerationX, int accelerationY, int accelerationZ){
        if(null != rowId){
            setRowId(rowId);
        }
        setTimestamp(timestamp);
        setAccelerationX(accelerationX);
        setAccelerationY(accelerationY);
        setAccelerationZ(accelerationZ);
    }

    public int getAccelerationY() {
        return accelerationY;
    }

    public void setAccelerationY(int accelerationY) {
        this.accelerationY = accelerationY;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAccelerationZ() {
        return accelerationZ;
    }

    public void setAccelerationZ(int accelerationZ) {
        this.accelerationZ = accelerationZ;
    }

    @Override
    public AccelerometerData copy()
    {
        return new AccelerometerData(this);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Writes the fields as they are, without the negation that fromProto applies; rowId does not
     * go into the Record.
     */
    public Record toProto()
    {
        Record.RecordBuilder returnValue = Record.newBuilder();
        returnValue.setTimestamp(timestamp);
        returnValue.setIndex(accelerationX);
        returnValue.setQuantity(accelerationY);
        returnValue.setOffset(accelerationZ);
        return returnValue.build();
    }

    @Override
    public String toString() {
        return "AccelerometerDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mAccelerationX_milliG=" + accelerationX +
                ", mAccelerationY_milliG=" + accelerationY +
                ", mAccelerationZ_millig=" + accelerationZ +
                '}';
    }
}
