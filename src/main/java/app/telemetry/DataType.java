/*
 * Defines the kinds of vehicle data as protobuf-lite enum constants, each with a wire number equal
 * to its position, from 0 to 21. forNumber turns a wire number back into a constant, and
 * DataTypeMap offers that same lookup through protobuf-lite's EnumLiteMap interface.
 */
package app.telemetry;

import com.google.protobuf.Internal;

public enum DataType implements Internal.EnumLite {
    LOCATION(0, 0),
    ACCELEROMETER(1, 1),
    GYROSCOPE(2, 2),
    SPEED(3, 3),
    RPM(4, 4),
    GEAR(5, 5),
    ACC_PEDAL(6, 6),
    STEERING_WHEEL(7, 7),
    TIRE_PRESSURE(8, 8),
    FUEL(9, 9),
    OUTSIDE_TEMP(10, 10),
    WHEEL(11, 11),
    STEERING_WHEEL_TORQUE(12, 12),
    ENGINE_OIL(13, 13),
    COOLANT_TEMP(14, 14),
    TRANSMISSION_OIL(15, 15),
    REAR_DIFFERENTIAL_OIL(16, 16),
    ENGINE_VACUUM(17, 17),
    ENGINE_BOOST(18, 18),
    ENGINE_TORQUE(19, 19),
    DID_RESPONSE(20, 20),
    DTC_RESPONSE(21, 21);
    
    /**
     * Shared lookup object that resolves wire numbers by calling forNumber.
     */
    private static Internal.EnumLiteMap<DataType> valueMap = new DataTypeMap();
    private final int value;

    /**
     * getNumber returns the second argument, which is stored here.
     */
    private DataType(int index, int value2) {
        this.value = value2;
    }

    /**
     * Maps a wire number to its constant. Any number outside 0 to 21, such as 22 or -1, returns
     * null rather than throwing, so callers must check for null before use.
     */
    public static DataType forNumber(int value2) {
        switch (value2) {
            case 0:
                return LOCATION;
            case 1:
                return ACCELEROMETER;
            case 2:
                return GYROSCOPE;
            case 3:
                return SPEED;
            case 4:
                return RPM;
            case 5:
                return GEAR;
            case 6:
                return ACC_PEDAL;
            case 7:
                return STEERING_WHEEL;
            case 8:
                return TIRE_PRESSURE;
            case 9:
                return FUEL;
            case 10:
                return OUTSIDE_TEMP;
            case 11:
                return WHEEL;
            case 12:
                return STEERING_WHEEL_TORQUE;
            case 13:
                return ENGINE_OIL;
            case 14:
                return COOLANT_TEMP;
            case 15:
                return TRANSMISSION_OIL;
            case 16:
                return REAR_DIFFERENTIAL_OIL;
            case 17:
                return ENGINE_VACUUM;
            case 18:
                return ENGINE_BOOST;
            case 19:
                return ENGINE_TORQUE;
            case 20:
                return DID_RESPONSE;
            case 21:
                return DTC_RESPONSE;
            default:
                return null;
        }
    }

    /**
     * Returns the number written on the wire for this constant; for example, STEERING_WHEEL_TORQUE
     * gives 12.
     */
    public final int getNumber() {
        return this.value;
    }
}
