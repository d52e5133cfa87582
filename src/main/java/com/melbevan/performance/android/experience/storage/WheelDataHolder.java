/*
 * Mutable value holder for one wheel sample: a row id, a timestamp, four rotation counts and four
 * direction values. It is filled from a WheelData message through fromProto, from a cursor row
 * through the full constructor, or from another holder through copyFrom, and all three paths end
 * in setValues. toProto turns it back into a message. A field added here must be added to
 * setValues, copyFrom, fromProto, toProto and toString to survive every path.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.WheelData;

import com.melbevan.performance.android.experience.util.Copyable;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;

public class WheelDataHolder implements Copyable<WheelDataHolder>, CopyOnDemandHolder.Copyable<WheelDataHolder> {

    /**
     * -1 marks a holder not backed by a database row.
     */
    private long id;
    private long timestamp;
    /**
     * whlRotatCnt values are in the order Fr, Fl, Rr, Rl, while the whlDirActl fields below go Rr,
     * Fl, Fr, Rl.
     */
    private int whlRotatCntFr;
    private int whlRotatCntFl;
    private int whlRotatCntRr;
    private int whlRotatCntRl;
    private int whlDirActlRr;
    private int whlDirActlFl;
    private int whlDirActlFr;
    private int whlDirActlRl;

    /**
     * Sets every field explicitly; id and timestamp start at -1, and all wheel values start at 0.
     */
    public WheelDataHolder() {
        this.id = -1;
        this.timestamp = -1;
        this.whlRotatCntFr = 0;
        this.whlRotatCntFl = 0;
        this.whlRotatCntRr = 0;
        this.whlRotatCntRl = 0;
        this.whlDirActlRr = 0;
        this.whlDirActlFl = 0;
        this.whlDirActlFr = 0;
        this.whlDirActlRl = 0;
    }

    /**
     * other must not be null; its id is copied too, including -1.
     */
    public WheelDataHolder(final WheelDataHolder other) {
        this.copyFrom(other);
    }

    /**
     * The no-argument constructor does not run here, so a null id leaves id at the Java default 0;
     * for example new WheelDataHolder(null, 5L, 1, 2, 3, 4, 0, 0, 0, 0) has id 0 and timestamp 5.
     */
    public WheelDataHolder(
            final Long id,
            final long timestamp,
            int whlRotatCntFr,
            int whlRotatCntFl,
            int whlRotatCntRr,
            int whlRotatCntRl,
            int whlDirActlRr,
            int whlDirActlFl,
            int whlDirActlFr,
            int whlDirActlRl) {
        this.setValues(id, timestamp,
                whlRotatCntFr,
                whlRotatCntFl,
                whlRotatCntRr,
                whlRotatCntRl,
                whlDirActlRr,
                whlDirActlFl,
                whlDirActlFr,
                whlDirActlRl);
    }

    /**
     * Overwrites and returns the caller's holder, so one instance can be reused for many messages;
     * callers that keep a result must copy it first.
     */
    public static WheelDataHolder fromProto(
            final WheelData proto,
            final WheelDataHolder holder) {

        holder.setValues(
                -1L, // This holder is not backed by a database record.
                proto.getTimestamp(),
                proto.getWhlRotatCntFr(),
                proto.getWhlRotatCntFl(),
                proto.getWhlRotatCntRr(),
                proto.getWhlRotatCntRl(),
                proto.getWhlDirActlRr(),
                proto.getWhlDirActlFl(),
                proto.getWhlDirActlFr(),
                proto.getWhlDirActlRl());

        return holder;
    }

    public long getId() {
        return id;
    }

    public void setWhlDirActlFl(int whlDirActlFl) {
        this.whlDirActlFl = whlDirActlFl;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * getId returns a primitive that is boxed here and is never null, so the id is always copied
     * along with the other values.
     */
    public void copyFrom(final WheelDataHolder other) {
        this.setValues(
                other.getId(),
                other.getTimestamp(),
                other.getWhlRotatCntFr(),
                other.getWhlRotatCntFl(),
                other.getWhlRotatCntRr(),
                other.getWhlRotatCntRl(),
                other.getWhlDirActlRr(),
                other.getWhlDirActlFl(),
                other.getWhlDirActlFr(),
                other.getWhlDirActlRl());
    }


    /**
     * A null id leaves the current id unchanged, while every other field is always replaced. The
     * parameter whlRotatCntFrt sets whlRotatCntFr. The direction arguments arrive in the order Rr,
     * Fl, Fr, Rl, and callers must pass them that way.
     */
    public void setValues(
            final Long id,
            final long timestamp,
            int whlRotatCntFrt,
            int whlRotatCntFl,
            int whlRotatCntRr,
            int whlRotatCntRl,
            int whlDirActlRr,
            int whlDirActlFl,
            int whlDirActlFr,
            int whlDirActlRl) {
        if (id != null) {
            this.setId(id);
        }
        this.setTimestamp(timestamp);
        this.setWhlRotatCntFr(whlRotatCntFrt);
        this.setWhlRotatCntFl(whlRotatCntFl);
        this.setWhlRotatCntRr(whlRotatCntRr);
        this.setWhlRotatCntRl(whlRotatCntRl);
        this.setWhlDirActlRr(whlDirActlRr);
        this.setWhlDirActlFl(whlDirActlFl);
        this.setWhlDirActlFr(whlDirActlFr);
        this.setWhlDirActlRl(whlDirActlRl);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setWhlDirActlFr(int whlDirActlFr) {
        this.whlDirActlFr = whlDirActlFr;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getWhlDirActlFl() {
        return whlDirActlFl;
    }

    public void setWhlDirActlRl(int whlDirActlRl) {
        this.whlDirActlRl = whlDirActlRl;
    }

    /**
     * Goes through the copy constructor, so the new holder shares no state with this one.
     */
    @Override
    public WheelDataHolder copy() {
        return new WheelDataHolder(this);
    }

    public int getWhlDirActlFr() {
        return whlDirActlFr;
    }

    public void setWhlDirActlRr(int whlDirActlRr) {
        this.whlDirActlRr = whlDirActlRr;
    }

    public int getWhlDirActlRl() {
        return whlDirActlRl;
    }

    public void setWhlRotatCntFl(int whlRotatCntFl) {
        this.whlRotatCntFl = whlRotatCntFl;
    }

    public int getWhlDirActlRr() {
        return whlDirActlRr;
    }

    public void setWhlRotatCntFr(int whlRotatCntFr) {
        this.whlRotatCntFr = whlRotatCntFr;
    }

    public int getWhlRotatCntFl() {
        return whlRotatCntFl;
    }

    public void setWhlRotatCntRl(int whlRotatCntRl) {
        this.whlRotatCntRl = whlRotatCntRl;
    }

    public int getWhlRotatCntFr() {
        return whlRotatCntFr;
    }

    public void setWhlRotatCntRr(int whlRotatCntRr) {
        this.whlRotatCntRr = whlRotatCntRr;
    }

    public int getWhlRotatCntRl() {
        return whlRotatCntRl;
    }

    public int getWhlRotatCntRr() {
        return whlRotatCntRr;
    }

    /**
     * The id is not carried into the message, so a holder rebuilt from it through fromProto gets
     * -1.
     */
    public WheelData toProto() {
        final WheelData.Builder result = WheelData.newBuilder();
        result.setTimestamp(timestamp);
        result.setWhlRotatCntFr(whlRotatCntFr);
        result.setWhlRotatCntFl(whlRotatCntFl);
        result.setWhlRotatCntRr(whlRotatCntRr);
        result.setWhlRotatCntRl(whlRotatCntRl);
        result.setWhlDirActlRr(whlDirActlRr);
        result.setWhlDirActlFl(whlDirActlFl);
        result.setWhlDirActlFr(whlDirActlFr);
        result.setWhlDirActlRl(whlDirActlRl);
        return result.build();
    }

    @Override
    public String toString() {
        return "WheelDataHolder{" +
                "mId=" + id +
                ", mTimestamp=" + timestamp +
                ", mWhlRotatCntFr=" + whlRotatCntFr +
                ", mWhlRotatCntFl=" + whlRotatCntFl +
                ", mWhlRotatCntRr=" + whlRotatCntRr +
                ", mWhlRotatCntRl=" + whlRotatCntRl +
                ", mWhlDirActlRr=" + whlDirActlRr +
                ", mWhlDirActlFl=" + whlDirActlFl +
                ", mWhlDirActlFr=" + whlDirActlFr +
                ", mWhlDirActlRl=" + whlDirActlRl +
                '}';
    }
}
