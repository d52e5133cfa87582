/*
 * Carries one location sample as fixed-point integers (latitude and longitude ×10^7, bearing
 * ×10^6, altitude ×10^2, accuracy ×10^3) plus a row id, timestamp and speed. toProto and
 * copyFromProto convert to and from VehicleDataDetail, placing the seven measured fields in the
 * rawValue, scale, code, flags, status and index fields in one fixed order; LocationDataStore
 * binds that same order when inserting. Copies go through setAll, so copy(), the copy constructor
 * and copyFrom write all eight fields in one call under the instance lock. Equality and hashing
 * ignore rowId, so two holders with the same measurements but different row ids are equal.
 */
package com.melbevan.performance.android.experience.storage;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;
import com.melbevan.performance.android.experience.geo.TimeIndexSearcher;
import com.melbevan.performance.android.experience.services.vendorextension.CopyOnDemandHolder;
import com.google.android.gms.maps.model.LatLng;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import app.telemetry.VehicleDataDetail;

public class LocationDataHolder implements TimeIndexSearcher.IndexEntry,
        ClosestLatLonFinder.LatLonSource,
        CopyOnDemandHolder.Copyable<LocationDataHolder>,
        com.melbevan.performance.android.experience.util.Copyable<LocationDataHolder> {
    /**
     * Auto incremented primary key for database.
     */
    private long rowId;

    /**
     * Timestamp of the measurement.
     */
    private long timestamp;

    /**
     * Latitude == latitudeE7/10^7. <br>
     * Units=degrees.
     */
    private int latitudeE7;

    /**
     * Longitude == longitudeE7/10^7. <br>
     * Units=degrees.
     */
    private int longitudeE7;

    /**
     * The Heading == bearingE6/10^6
     * Units=degrees. zero is NORTH, 90 is east, 270 = west. 180 is south.
     */
    private int bearingE6;

    /**
     * Stored exactly as setSpeed receives it, with no scaling; toProto carries it in the flags
     * field.
     */
    private int speed;

    /**
     * Altitude, scaled by 10^2.
     */
    private int altitudeE2;

    /**
     * The accuracy of the measured position, scaled by 10^3.
     */
    private int accuracyE3;

    /**
     * Starts rowId and timestamp at -1, the same rowId value copyFromProto writes, and every
     * measured field at 0.
     */
    public LocationDataHolder() {
        rowId = -1;
        timestamp = -1;
        latitudeE7 = 0;
        longitudeE7 = 0;
        bearingE6 = 0;
        speed = 0;
        altitudeE2 = 0;
        accuracyE3 = 0;
    }

    /**
     * Fills every field through copyFrom, so no field keeps a default; a null h throws
     * NullPointerException on its first getter call.
     */
    public LocationDataHolder(LocationDataHolder h) {
        copyFrom(h);
    }

    /**
     * Overwrites every field of dest, setting rowId to -1, and returns the same dest instance.
     * Mapping: rawValue to latitude, scale to longitude, code to bearing, flags to speed, status
     * to altitude, index to accuracy, which is the reverse of toProto.
     */
    public static LocationDataHolder copyFromProto(VehicleDataDetail proto,
                                                   LocationDataHolder dest) {

        dest.setAll(-1, // numeric id.
                proto.getTimestamp(),
                proto.getRawValue(),
                proto.getScale(),
                proto.getCode(),
                proto.getFlags(),
                proto.getStatus(),
                proto.getIndex());
        return dest;
    }
    @Override
    public double getLongitude() {
        return longitudeE7 / 1e7;
    }

    public int getAccuracyE3() {
        return accuracyE3;
    }

    /**
     * @param pAltitude_e2 The altitude, in e2 format
     */
    public void setAltitude(int pAltitude_e2) {
        altitudeE2 = pAltitude_e2;
    }

    public void setAccuracy(int pAccuracy_e3) {
        accuracyE3 = pAccuracy_e3;
    }

    public void setRowId(long pId) {
        rowId = pId;
    }

    /**
     * Holds this instance's lock while writing all eight fields; the single setters and getters
     * don't take that lock.
     */
    public synchronized void setAll(long pId, long pTimestamp, int pLatitude_e7, int pLongitude_e7,
                int pBearing_e6, int pSpeed,
                int pAltitude_e2, int pAccuracy_e3) {
        setRowId(pId);
        setTimestamp(pTimestamp);
        setLatitude(pLatitude_e7);
        setLongitude(pLongitude_e7);
        setBearing(pBearing_e6);
        setSpeed(pSpeed);
        setAltitude(pAltitude_e2);
        setAccuracy(pAccuracy_e3);
    }

    /**
     * Reads h through its getters and passes the values to setAll, so rowId is copied too, unlike
     * in copyFromProto.
     */
    public synchronized void copyFrom(LocationDataHolder h) {
        setAll(h.getRowId(), h.getTimestamp(), h.getLatitudeE7(), h.getLongitudeE7(),
                h.getBearingE6(), h.getSpeed(),
                h.getAltitudeE2(), h.getAccuracyE3());
    }

    @Override
    public double getLatitude() {
        return latitudeE7 / 1e7;
    }

    public void setTimestamp(long pTimestamp) {
        timestamp = pTimestamp;
    }

    public void setBearing(int pBearing_e6) {
        bearingE6 = pBearing_e6;
    }

    @Override
    public LocationDataHolder copy() {
        return new LocationDataHolder(this);
    }

    public int getAltitudeE2() {
        return altitudeE2;
    }

    public void setLatitude(int pLatitude_e7) {
        latitudeE7 = pLatitude_e7;
    }

    public int getBearingE6() {
        return bearingE6;
    }

    public void setLongitude(int pLongitude_e7) {
        longitudeE7 = pLongitude_e7;
    }

    /**
     * @param pSpeedMetersPerSecond Speed
     */
    public void setSpeed(int pSpeedMetersPerSecond) {
        speed = pSpeedMetersPerSecond;
    }

    public long getRowId() {
        return rowId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLatitudeE7() {
        return latitudeE7;
    }

    public int getLongitudeE7() {
        return longitudeE7;
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "LocationDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mLatitude_e7=" + latitudeE7 +
                ", mLongitude_e7=" + longitudeE7 +
                ", mBearing_e6=" + bearingE6 +
                ", mSpeed=" + speed +
                ", mAltitude_e2=" + altitudeE2 +
                ", mAccuracy_e3=" + accuracyE3 +
                '}';
    }

    /**
     * Uses the same seven fields as equals and leaves out rowId, so equal holders always get equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(47, 59).
                append(timestamp).
                append(latitudeE7).
                append(longitudeE7).
                append(bearingE6).
                append(speed).
                append(altitudeE2).
                append(accuracyE3).
                toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        // A null argument fails the instanceof test and returns false before any field is read.
        if (!(object instanceof LocationDataHolder)) {
            return false;
        }
        if (object == this) {
            return true;
        }
        LocationDataHolder rhs = (LocationDataHolder) object;

        return new EqualsBuilder()
                .append(timestamp, rhs.timestamp)
                .append(latitudeE7, rhs.latitudeE7)
                .append(longitudeE7, rhs.longitudeE7)
                .append(bearingE6, rhs.bearingE6)
                .append(speed, rhs.speed)
                .append(altitudeE2, rhs.altitudeE2)
                .append(accuracyE3, rhs.accuracyE3).isEquals();
    }

    /**
     * @return a Google maps latlng
     */
    public LatLng toLatLng() {
        // Converts the fixed-point fields to degrees first, so a latitudeE7 of -378136000 becomes
        // -37.8136.
        return new LatLng(getLatitude(), getLongitude());
    }

    /**
     * Keeps only position and altitude, still in fixed-point form. Timestamp, bearing, speed,
     * accuracy and rowId are dropped.
     */
    public LocationPoint toPoint() {
        return new LocationPoint(latitudeE7, longitudeE7, altitudeE2);
    }

    /**
     * Fixed-point position with public fields; equality and hashing cover all three fields.
     */
    public static class LocationPoint {
        /**
         * Latitude == latitudeE7/10^7, in degrees, matching the enclosing holder's field.
         */
        public int latitudeE7;

        /**
         * Longitude == longitudeE7/10^7. <br>
         * Units=degrees.
         */
        public int longitudeE7;

        /**
         * Altitude, scaled by 10^2.
         */
        public int altitudeE2;

        public LocationPoint(int mLatitudeE7, int mLongitudeE7, int mAltitudeE2) {
            this.latitudeE7 = mLatitudeE7;
            this.longitudeE7 = mLongitudeE7;
            this.altitudeE2 = mAltitudeE2;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof LocationPoint)) {
                return false;
            }
            if (object == this) {
                return true;
            }
            LocationPoint rhs = (LocationPoint) object;

            return new EqualsBuilder()
                    .append(latitudeE7, rhs.latitudeE7)
                    .append(longitudeE7, rhs.longitudeE7)
                    .append(altitudeE2, rhs.altitudeE2)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31).
                    append(latitudeE7).
                    append(longitudeE7).
                    append(altitudeE2).
                    toHashCode();
        }
    }

    /**
     * Writes latitude to rawValue, longitude to scale, bearing to code, speed to flags, altitude
     * to status and accuracy to index. rowId is not carried, so copyFromProto on the result
     * restores every field except rowId, which becomes -1.
     */
    public VehicleDataDetail toProto() {
        VehicleDataDetail.Builder builder = VehicleDataDetail.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setRawValue(latitudeE7);
        builder.setScale(longitudeE7);
        builder.setCode(bearingE6);
        builder.setFlags(speed);
        builder.setStatus(altitudeE2);
        builder.setIndex(accuracyE3);
        return builder.build();
    }

    /**
     * @return The location as a TrackCoordinateData record.
     */
    public TrackCoordinateData toRecord() {
        // Passes rowId, timestamp, latitude, longitude and altitude in fixed-point form; bearing,
        // speed and accuracy are left out.
        return new TrackCoordinateData(getRowId(), getTimestamp(), getLatitudeE7(), getLongitudeE7(), getAltitudeE2());
    }
}
