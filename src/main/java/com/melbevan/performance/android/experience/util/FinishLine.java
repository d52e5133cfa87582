/*
 * Describes a line between two LatLng endpoints plus a width, and can be passed through an Android
 * Parcel. toRegion turns it into a commons-math Segment for planar geometry. Equality and hashing
 * cover start, finish and width together. writeToParcel and the Parcel constructor use the same
 * field order: start latitude and longitude, finish latitude and longitude, then width.
 */
package com.melbevan.performance.android.experience.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Segment;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FinishLine implements Parcelable {
    public LatLng start;
    public LatLng finish;
    public float width;

    public FinishLine() {
    }

    /**
     * The reads must follow writeToParcel's order exactly, because a Parcel has no field names.
     */
    FinishLine(Parcel parcel) {
        start = new LatLng(parcel.readDouble(), parcel.readDouble());
        finish = new LatLng(parcel.readDouble(), parcel.readDouble());
        width = parcel.readFloat();
    }

    /**
     * The copy gets new LatLng objects and returns this for chaining. other.start and other.finish
     * must not be null.
     */
    public FinishLine copyFrom(FinishLine other) {
        this.start = new LatLng(other.start.latitude, other.start.longitude);
        this.finish = new LatLng(other.finish.latitude, other.finish.longitude);
        this.width = other.width;

        return this;
    }

    public Segment toRegion() {
        // Vector2D takes longitude first, the reverse of LatLng.
        Vector2D a = new Vector2D(start.longitude, start.latitude);
        Vector2D b = new Vector2D(finish.longitude, finish.latitude);

        // 0.0000001 is the tolerance handed to Line, in the same degree units as the coordinates.
        return new Segment(a, b, new Line(a, b, 0.0000001));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is also false for null, so equals(null) returns false.
        if (!(obj instanceof FinishLine)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        FinishLine rhs = (FinishLine) obj;
        return new EqualsBuilder().append(start, rhs.start).append(finish, rhs.finish).append(width, rhs.width).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).append(start).append(finish).append(width).toHashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written only when both endpoints are set; otherwise nothing at all goes
        // into the parcel.
        if (start != null && finish != null) {
            dest.writeDouble(start.latitude);
            dest.writeDouble(start.longitude);
            dest.writeDouble(finish.latitude);
            dest.writeDouble(finish.longitude);
            dest.writeFloat(width);
        }
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild instances.
     */
    public static final Parcelable.Creator<FinishLine> CREATOR = new FinishLineCreator();
}
