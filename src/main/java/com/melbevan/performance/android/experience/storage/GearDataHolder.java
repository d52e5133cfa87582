/*
 * Holds one gear report as a mutable id, timestamp and gear, and converts to and from GearReport.
 * The gear starts at GEAR_NEUTRAL, and assign ignores a null gear, so a holder keeps its previous
 * gear when given none. toProto also falls back to GEAR_NEUTRAL if the field is null.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.GearEnum;
import app.telemetry.GearReport;
import com.melbevan.performance.android.experience.geo.TimeIndexSearcher;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class GearDataHolder implements TimeIndexSearcher.IndexEntry,
        CopyOnDemandHolder.Copyable<GearDataHolder>, com.melbevan.performance.android.experience.util.Copyable<GearDataHolder> {


    /**
     * Marks an unset id or timestamp
     */
    private static final long VALUE_NEGATIVE_ONE = -1l;

    private long mId = VALUE_NEGATIVE_ONE;
    private long mTimestamp = VALUE_NEGATIVE_ONE;
    private GearEnum mGear = GearEnum.GEAR_NEUTRAL;

    public GearDataHolder() {

    }

    /**
     * Resets the id to -1. Through assign, it keeps the holder's existing gear if the report's
     * gear is null.
     */
    public static GearDataHolder fromProto(GearReport report, GearDataHolder holder) {
        holder.assign(VALUE_NEGATIVE_ONE, report.getTimestamp(), report.getGear());
        return holder;
    }

    public GearDataHolder(final GearDataHolder source) {
        copyFrom(source);
    }

    /**
     * Used by GearDataDbAdapter.fromCursor, which can pass a null gear; in that case the holder
     * stays at GEAR_NEUTRAL.
     */
    public GearDataHolder(Long id, long timestamp, GearEnum gear) {
        assign(id, timestamp, gear);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public GearEnum getGear() {
        return mGear;
    }

    /**
     * Unlike assign, this accepts null, which is the case toProto guards against.
     */
    public void setGear(GearEnum gear) {
        mGear = gear;
    }

    public void copyFrom(final GearDataHolder source) {
        assign(source.getId(), source.getTimestamp(), source.getGear());
    }

    public void assign(Long id, long timestamp, GearEnum e) {
        if (id != null) {
            setId(id);
        }

        setTimestamp(timestamp);

        if (e != null) {
            setGear(e);
        }
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }


    @Override
    public GearDataHolder copy() {
        return new GearDataHolder(this);
    }

    public GearReport toProto() {
        GearReport.GearReportBuilder grb = GearReport.newBuilder();
        grb.setTimestamp(mTimestamp);
        // Only a null stored through setGear reaches this branch, since assign and the field
        // default never store null.
        if (mGear == null)
            grb.setGear(GearEnum.GEAR_NEUTRAL);
        else
            grb.setGear(mGear);
        return grb.build();
    }

    @Override
    public String toString() {
        return "GearDataHolder{" +
                "mId=" + mId +
                ", mTimestamp=" + mTimestamp +
                ", mGear=" + mGear +
                '}';
    }
}
