/*
 * Plain holder for one vehicle's profile: an id, eleven text fields and an integer import flag,
 * set either through setters or from a database cursor. fromCursor reads the cursor's current row
 * column by column by name. A cursor that lacks some columns still yields an object with the rest
 * filled in, and missing values stay at their defaults. The getters and setters only store and
 * return fields; nothing here writes back to a database.
 */
package com.melbevan.performance.android.experience.storage;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

public class VehicleData {
    /**
     * Stays -1 only when fromCursor gets a null cursor or the object is built directly; given a
     * cursor, fromCursor sets the row's _id or 0.
     */
    private long id = -1;
    private String nickname;
    private String vehicleDescription;
    private String vin;
    private String pictureLocation;
    private String tires;
    private String fuelLevel;
    private String carSetting;
    private String camberCasterToe;
    private String tirePressure;
    private String odometer;
    private String vehicleMode;
    /**
     * Read from the is_imported_run column as an int; stays 0 when that column is absent.
     */
    private int importedRun;

    /**
     * Reads only the row the cursor points at, so the caller positions it first.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, and reading
     * while the cursor is on no row throws CursorIndexOutOfBoundsException. Each lookup catches
     * these on its own, so one missing column does not stop the rest. Example: a cursor holding
     * only _id 7 and nickname "Track" gives id 7, nickname "Track", every other string null and
     * importedRun 0.
     */
    public static VehicleData fromCursor(final Cursor data) {
        final VehicleData vehicleData = new VehicleData();

        // A null cursor gives an object with id -1, all strings null and importedRun 0.
        if (data == null) {
            return vehicleData;
        }

        try {
            // Unlike the other columns, any Exception is caught here and id becomes 0, so a
            // missing _id column or an unpositioned cursor yields 0 rather than the -1 of the
            // null-cursor case.
            vehicleData.setId(data.getLong(data.getColumnIndexOrThrow("_id")));
        } catch (Exception ex) {
            vehicleData.setId(0);
        }
        try {
            // Exception types other than the two listed still propagate to the caller; this holds
            // for every column below.
            vehicleData.setNickname(data.getString(data.getColumnIndexOrThrow("nickname")));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setVehicleDescription((data.getString(data.getColumnIndexOrThrow("vehicle_description"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setVin((data.getString(data.getColumnIndexOrThrow("vin"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setPictureLocation((data.getString(data.getColumnIndexOrThrow("picture_location"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setTires((data.getString(data.getColumnIndexOrThrow("tires"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setFuelLevel((data.getString(data.getColumnIndexOrThrow("fuel_level"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setCarSetting((data.getString(data.getColumnIndexOrThrow("car_setting"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setCamberCasterToe((data.getString(data.getColumnIndexOrThrow("camber_caster_toe"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setTirePressure((data.getString(data.getColumnIndexOrThrow("tire_pressure"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setOdometer((data.getString(data.getColumnIndexOrThrow("odometer"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            vehicleData.setVehicleMode((data.getString(data.getColumnIndexOrThrow("vehicle_mode"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }
        try {
            // The column name differs from the field name, so renaming either side must keep this
            // lookup in step.
            vehicleData.setImportedRun(data.getInt(data.getColumnIndexOrThrow(("is_imported_run"))));
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException ex) {
            // Swallow exception.
        }

        return vehicleData;
    }

    public String getCamberCasterToe() {
        return camberCasterToe;
    }

    public void setImportedRun(int importedRun) {
        this.importedRun = importedRun;
    }

    public void setId(long mId) {
        this.id = mId;
    }

    public void setCamberCasterToe(String mCamberCasterToe) {
        this.camberCasterToe = mCamberCasterToe;
    }

    public String getCarSetting() {
        return carSetting;
    }

    public void setCarSetting(String carSetting) {
        this.carSetting = carSetting;
    }

    public String getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public long getId() {
        return id;
    }

    public void setNickname(String s) {
        this.nickname = s;
    }

    public int getImportedRun() {
        return importedRun;
    }

    public void setOdometer(String mOdometer) {
        this.odometer = mOdometer;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPictureLocation(String mPictureLocation) {
        this.pictureLocation = mPictureLocation;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setTirePressure(String tirePressure) {
        this.tirePressure = tirePressure;
    }

    public String getPictureLocation() {
        return pictureLocation;
    }

    public void setTires(String tires) {
        this.tires = tires;
    }

    public String getTirePressure() {
        return tirePressure;
    }

    public void setVin(String vIN) {
        this.vin = vIN;
    }

    public String getTires() {
        return tires;
    }

    public void setVehicleDescription(String desc) {
        this.vehicleDescription = desc;
    }

    public String getVin() {
        return vin;
    }

    public void setVehicleMode(String mVehicleMode) {
        this.vehicleMode = mVehicleMode;
    }

    public String getVehicleDescription() {
        return vehicleDescription;
    }

    public String getVehicleMode() {
        return vehicleMode;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a null string field prints as null inside its quotes.
        return "VehicleDataHolder{" +
                "mId=" + id +
                ", mNickname='" + nickname + '\'' +
                ", mVehicleDescription='" + vehicleDescription + '\'' +
                ", mVIN='" + vin + '\'' +
                ", mPictureLocation='" + pictureLocation + '\'' +
                ", mTires='" + tires + '\'' +
                ", mFuelLevel='" + fuelLevel + '\'' +
                ", mCarSetting='" + carSetting + '\'' +
                ", mCamberCasterToe='" + camberCasterToe + '\'' +
                ", mTirePressure='" + tirePressure + '\'' +
                ", mOdometer='" + odometer + '\'' +
                ", mVehicleMode='" + vehicleMode + '\'' +
                ", mIsImportedRun='" + importedRun + '\'' +
                '}';
    }

}
