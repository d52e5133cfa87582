/*
 * Holds one speed sample in mutable fields (id, timestamp, speed, two cruise flags) that can be
 * converted to and from the Settings record and copied. fillFromProto and toProto use the same
 * field mapping as SpeedDataDbAdapter.bindValues: level is speed, enabled is cruise engaged, and
 * visible is cruise set speed. All constructors and copy paths go through setAll, so setAll is
 * where the rules for assigning fields live.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.Settings;

import com.melbevan.performance.android.experience.geo.TimeIndexSearcher.IndexEntry;
import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class SpeedDataHolder
        implements IndexEntry, CopyOnDemandHolder.Copyable<SpeedDataHolder>,
        Copyable<SpeedDataHolder> {

    private long mTimestamp;
    private int mSpeedKmph_e1;
    private long mId;
    private boolean mCruiseEngaged;
    private boolean mCruiseSetSpeed;

    /**
     * An id and timestamp of -1 mark a sample that has no stored row or recorded time.
     */
    public SpeedDataHolder() {
        mId = -1;
        mTimestamp = -1;
        mSpeedKmph_e1 = 0;
        mCruiseEngaged = false;
        mCruiseSetSpeed = false;
    }

    /**
     * The primitive id is boxed into setAll, so it is never null here and is always assigned.
     */
    public SpeedDataHolder(long id, long timestamp, int speed, boolean cruiseEngaged, boolean cruiseSetSpeed) {
        setAll(id, timestamp, speed, cruiseEngaged, cruiseSetSpeed);
    }

    /**
     * Copies every field, including the id.
     */
    public SpeedDataHolder(SpeedDataHolder copy) {
        copyFrom(copy);
    }

    /**
     * Overwrites the given holder in place and returns the same instance, so one object can be
     * reused across many records. The id is reset to -1 because a Settings record carries no row
     * id.
     */
    public static SpeedDataHolder fillFromProto(Settings settings, SpeedDataHolder holder) {
        holder.setAll(-1L,
                settings.getTimestamp(),
                settings.getLevel(),
                settings.isEnabled(),
                settings.isVisible());
        return holder;
    }

    public void setSpeedKmphE1(int speed) {
        this.mSpeedKmph_e1 = speed;
    }

    public void setId(long id) {
        this.mId = id;
    }

    /**
     * Copies the values of the specified SpeedDataHolder into this object.
     */
    public void copyFrom(SpeedDataHolder copy) {
        setAll(
                copy.getId(),
                copy.getTimestamp(),
                copy.getSpeedKmphE1(),
                copy.isCruiseEngaged(),
                copy.isCruiseSetSpeed());
    }

    /**
     * Sets all values at once; the id is only set when it is non-null.
     */
    public void setAll(Long id, long timestamp, int speedKmphE1, boolean cruiseEngaged, boolean cruiseSetSpeed) {
        if (id != null) {
            setId(id);
        }
        setTimestamp(timestamp);
        setSpeedKmphE1(speedKmphE1);
        setCruiseEngaged(cruiseEngaged);
        setCruiseSetSpeed(cruiseSetSpeed);
    }

    public void setCruiseEngaged(boolean cruise) {
        mCruiseEngaged = cruise;
    }

    public boolean isCruiseEngaged() {
        return mCruiseEngaged;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;

    }

    public void setCruiseSetSpeed(boolean cruiseSetSpeed) {
        mCruiseSetSpeed = cruiseSetSpeed;
    }

    public boolean isCruiseSetSpeed() {
        return mCruiseSetSpeed;
    }

    public long getId() {
        return mId;
    }

    /**
     * Returns a new object that has the same parameters as this.
     *
     * @return copy
     */
    @Override
    public SpeedDataHolder copy() {
        return new SpeedDataHolder(this);
    }

    public int getSpeedKmphE1() {
        return mSpeedKmph_e1;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * The id is not carried over, so toProto followed by fillFromProto returns the same data with
     * the id reset to -1.
     */
    public Settings toProto() {
        Settings.SettingsBuilder builder = Settings.newBuilder();
        builder.setTimestamp(mTimestamp);
        builder.setLevel(mSpeedKmph_e1);
        builder.setEnabled(mCruiseEngaged);
        builder.setVisible(mCruiseSetSpeed);
        return builder.build();
    }

    @Override
    public String toString() {
        return "SpeedDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mSpeedKmph_e1=" + mSpeedKmph_e1 +
                ", mCruiseEngaged=" + mCruiseEngaged +
                ", mCruiseSetSpeed=" + mCruiseSetSpeed +
                '}';
    }
}
