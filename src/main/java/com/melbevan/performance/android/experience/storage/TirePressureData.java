/*
 * Holds one tire-pressure sample: a tell-tale value, six wheel pressures, a timestamp and a row
 * id. copyFromMessage fills a holder from a TirePressureMessage, and toMessage builds a message
 * from a holder; neither carries the row id across. Copies go through copyFrom, which the copy
 * constructor and copy() both use, so all nine fields are duplicated.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.TirePressureMessage;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class TirePressureData implements CopyOnDemandHolder.Copyable<TirePressureData>, Copyable<TirePressureData> {

    /**
     * Pressure and tell-tale fields start at 0; timestamp and row id start at -1 until they are
     * set.
     */
    private int mPressureTellTale = 0;
    private int mLeftFront = 0;
    private int mRightFront = 0;
    private int mRightRear = 0;
    private int mLeftRear = 0;
    private int mInnerRightRear = 0;
    private int mInnerLeftRear = 0;
    private long mTimestamp = -1;
    /**
     * copyFromMessage resets this to -1 because a message gives no row id.
     */
    private long mId = -1;

    public TirePressureData() {
    }

    /**
     * The id is boxed so that a null argument leaves the row id at its default of -1 (see update).
     */
    public TirePressureData(Long id, long timestamp, int pressureTellTale, int leftFront, int rightFront, int rightRear, int leftRear, int innerRightRear, int innerLeftRear) {
        update(id, timestamp, pressureTellTale, leftFront, rightFront, rightRear, leftRear, innerRightRear, innerLeftRear);
    }

    public TirePressureData(TirePressureData original) {
        copyFrom(original);
    }

    /**
     * Overwrites the given holder in place and returns the same object, so a caller can reuse one
     * holder for many messages. Passing a holder that held a stored row drops its id, because the
     * row id is always set to -1 here.
     */
    public static TirePressureData copyFromMessage(TirePressureMessage message, TirePressureData data) {
        data.setRowId(-1);
        data.setTimestamp(message.getTimestamp());
        data.setPressureTellTale(message.getPressureTellTale());
        data.setLeftFront(message.getLeftFront());
        data.setRightFront(message.getRightFront());
        data.setRightRear(message.getRightRear());
        data.setLeftRear(message.getLeftRear());
        data.setInnerRightRear(message.getInnerRightRear());
        data.setInnerLeftRear(message.getInnerLeftRear());
        return data;
    }

    public long getRowId() {
        return mId;
    }

    public void setRowId(long id) {
        mId = id;
    }

    /**
     * Copies all nine fields, including the row id, so the copy refers to the same stored row as
     * the source.
     */
    public void copyFrom(TirePressureData other) {
        setRowId(other.getRowId());
        setTimestamp(other.getTimestamp());
        setPressureTellTale(other.getPressureTellTale());
        setLeftFront(other.getLeftFront());
        setRightFront(other.getRightFront());
        setRightRear(other.getRightRear());
        setLeftRear(other.getLeftRear());
        setInnerRightRear(other.getInnerRightRear());
        setInnerLeftRear(other.getInnerLeftRear());
    }

    /**
     * A null Id keeps the current row id; every other field is always overwritten. For example,
     * update(null, 5, ...) on a holder with row id 7 leaves 7 and sets the timestamp to 5.
     */
    public void update(Long Id, long timestamp, int pressureTellTale, int leftFront, int rightFront, int rightRear, int leftRear, int innerRightRear, int innerLeftRear) {
        if (Id != null) {
            setRowId(Id);
        }
        setTimestamp(timestamp);
        setPressureTellTale(pressureTellTale);
        setLeftFront(leftFront);
        setRightFront(rightFront);
        setRightRear(rightRear);
        setLeftRear(leftRear);
        setInnerRightRear(innerRightRear);
        setInnerLeftRear(innerLeftRear);
    }

    public int getInnerLeftRear() {
        return mInnerLeftRear;
    }

    public void setInnerLeftRear(int innerLeftRear) {
        mInnerLeftRear = innerLeftRear;
    }

    public int getInnerRightRear() {
        return mInnerRightRear;
    }

    public void setInnerRightRear(int innerRightRear) {
        mInnerRightRear = innerRightRear;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public int getLeftFront() {
        return mLeftFront;
    }

    public void setLeftFront(int leftFront) {
        mLeftFront = leftFront;
    }

    public int getLeftRear() {
        return mLeftRear;
    }

    public void setLeftRear(int leftRear) {
        mLeftRear = leftRear;
    }

    public int getPressureTellTale() {
        return mPressureTellTale;
    }

    public void setPressureTellTale(int pressureTellTale) {
        mPressureTellTale = pressureTellTale;
    }

    public int getRightFront() {
        return mRightFront;
    }

    public void setRightFront(int rightFront) {
        mRightFront = rightFront;
    }

    public int getRightRear() {
        return mRightRear;
    }

    public void setRightRear(int rightRear) {
        mRightRear = rightRear;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * The row id is not part of the message, so copyFromMessage(toMessage()) gives back the same
     * readings with row id -1.
     */
    public TirePressureMessage toMessage() {
        TirePressureMessage.Builder builder = TirePressureMessage.newBuilder();
        builder.setTimestamp(mTimestamp);
        builder.setPressureTellTale(mPressureTellTale);
        builder.setLeftFront(mLeftFront);
        builder.setRightFront(mRightFront);
        builder.setRightRear(mRightRear);
        builder.setLeftRear(mLeftRear);
        builder.setInnerRightRear(mInnerRightRear);
        builder.setInnerLeftRear(mInnerLeftRear);
        return builder.build();
    }

    @Override
    public TirePressureData copy() {
        // Returns a new instance through the copy constructor, so later setter calls on either
        // object do not touch the other.
        return new TirePressureData(this);
    }

    @Override
    public String toString() {
        return "TirePressureDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mPressureTellTale=" + mPressureTellTale +
                ", mLeftFront=" + mLeftFront +
                ", mRightFront=" + mRightFront +
                ", mRightRear=" + mRightRear +
                ", mLeftRear=" + mLeftRear +
                ", mInnerRightRear=" + mInnerRightRear +
                ", mInnerLeftRear=" + mInnerLeftRear +
                '}';
    }
}
