/*
 * Holds one track coordinate as fixed-point integers together with its row id and timestamp.
 * getLatitude and getLongitude divide by ten to the seventh to give the decimal values that
 * ClosestLatLonFinder reads. toCoordinates and toMessage pass the raw integers on unscaled.
 */
package com.melbevan.performance.android.experience.storage;

import app.telemetry.VehicleDataDetail;

import com.melbevan.performance.android.experience.geo.ClosestLatLonFinder;

public class TrackCoordinateData implements ClosestLatLonFinder.LatLonSource {
    private long rowId;
    private long timestamp;
    private int latitudeE7;
    private int longitudeE7;
    private int altitudeE2;

    /**
     * A default instance has row id and timestamp -1 and all coordinates 0.
     */
    public TrackCoordinateData() {
        rowId = -1;
        timestamp = -1;
        latitudeE7 = 0;
        longitudeE7 = 0;
        altitudeE2 = 0;
    }

    public TrackCoordinateData(long id, long timestamp, int latitudeE7, int longitudeE7, int altitudeE2) {
        this.rowId = id;
        this.timestamp = timestamp;
        this.latitudeE7 = latitudeE7;
        this.longitudeE7 = longitudeE7;
        this.altitudeE2 = altitudeE2;
    }

    @Override
    public double getLatitude() {
        // Example: a latitudeE7 of 377749000 gives 37.7749.
        return latitudeE7 / Math.pow(10, 7);
    }

    public void setLatitudeE7(int latitudeE7) {
        this.latitudeE7 = latitudeE7;
    }

    public void setTimestamp (long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public double getLongitude() {
        return longitudeE7 / Math.pow(10, 7);
    }

    public void setLongitudeE7(int longitudeE7) {
        this.longitudeE7 = longitudeE7;
    }

    public int getAltitudeE2() { return this.altitudeE2; }

    public int getLatitudeE7() {
        return latitudeE7;
    }

    public int getLongitudeE7() {
        return longitudeE7;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Passes the raw scaled integers, not the decimal values that getLatitude and getLongitude
     * return.
     */
    public LocationDataHolder.LocationPoint toCoordinates() {
        return new LocationDataHolder.LocationPoint(
                latitudeE7,
                longitudeE7,
                altitudeE2
        );
    }

    /**
     * Packs the coordinate into the generic VehicleDataDetail fields: latitude goes into rawValue,
     * longitude into scale and altitude into status. Any reader must unpack them with the same
     * mapping. The row id is not carried.
     */
    public VehicleDataDetail toMessage() {
        VehicleDataDetail.Builder builder = VehicleDataDetail.newBuilder();
        builder.setTimestamp(timestamp);
        builder.setRawValue(latitudeE7);
        builder.setScale(longitudeE7);
        builder.setStatus(altitudeE2);
        return builder.build();
    }

    @Override
    public String toString() {
        return "TrackCoordinatesDataHolder{" +
                "mId=" + rowId +
                ", mTimestamp=" + timestamp +
                ", mLatitude_e7=" + latitudeE7 +
                ", mLongitude_e7=" + longitudeE7 +
                ", mAltitude_e2=" + altitudeE2 +
                '}';
    }
}
