/*
 * Holds one fuel sample as a mutable id, timestamp, low-fuel flag, percentage and range, and
 * converts to and from the Sample message. fromProto and toProto share one mapping: primary to
 * fuel level low, secondary to percentage, tertiary to range. The id stays local to the holder.
 * Every constructor and copy path fills the fields through assign.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.Sample;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class FuelDataHolder implements CopyOnDemandHolder.Copyable<FuelDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<FuelDataHolder> {

    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    /**
     * Id and timestamp start at -1 to read as unset, and the three readings start at 0.
     */
    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private int mFuelLevelLow = 0;
    private int mFuelPercentage = 0;
    private int mRange = 0;

    public FuelDataHolder() {

    }

    /**
     * Writes into the given holder and resets its id to -1, since a Sample carries no id.
     */
    public static FuelDataHolder fromProto(Sample sample, FuelDataHolder holder) {
        holder.assign(VALUE_NEGATIVE_ONE, sample.getTimestamp(), sample.getPrimaryValue(), sample.getSecondaryValue(), sample.getTertiaryValue());
        return holder;
    }

    public FuelDataHolder(final FuelDataHolder source) {
        copyFrom(source);
    }

    /**
     * Used by FuelDataDbAdapter.fromCursor. A null id leaves mId at -1 because assign skips it.
     */
    public FuelDataHolder(Long id, long timestamp, int lowFuelWarning, int percentage, int range) {
        assign(id, timestamp, lowFuelWarning, percentage, range);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void copyFrom(final FuelDataHolder source) {
        assign(source.getId(), source.getTimestamp(), source.getFuelLevelLow(),
                source.getFuelPercentage(), source.getRange());
    }

    /**
     * Only the id can be skipped, by passing null. The other four fields are overwritten on each
     * call.
     */
    public void assign(Long id, long timestamp, int lowFuelWarning, int percentage, int range) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);
        setFuelLevelLow(lowFuelWarning);
        setFuelPercentage(percentage);
        setRange(range);
    }

    public int getFuelLevelLow() {
        return mFuelLevelLow;
    }

    public void setFuelLevelLow(int fuelLevelLow) {
        mFuelLevelLow = fuelLevelLow;
    }

    public int getFuelPercentage() {
        return mFuelPercentage;
    }

    public void setFuelPercentage(int fuelPercentage) {
        mFuelPercentage = fuelPercentage;
    }

    public int getRange() {
        return mRange;
    }

    public void setRange(int range) {
        mRange = range;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    @Override
    public FuelDataHolder copy() {
        return new FuelDataHolder(this);
    }

    @Override
    public String toString() {
        return "FuelDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mFuelLevelLow=" + mFuelLevelLow +
                ", mFuelPercentage=" + mFuelPercentage +
                ", mRange=" + mRange +
                '}';
    }

    /**
     * The id is dropped. A holder with id 5, timestamp 1000 and values 0, 40, 300 yields a Sample
     * with timestamp 1000 and those three values, and calling fromProto on that Sample gives back
     * id -1.
     */
    public Sample toProto() {
        Sample.SampleBuilder sb = Sample.newBuilder();
        sb.setTimestamp(mTimestamp);
        sb.setPrimaryValue(mFuelLevelLow);
        sb.setSecondaryValue(mFuelPercentage);
        sb.setTertiaryValue(mRange);
        return sb.build();
    }
}
