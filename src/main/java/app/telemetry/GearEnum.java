/*
 * Pairs each gear position with its wire number and converts numbers back to constants.
 */
package app.telemetry;

import com.google.protobuf.Internal;

/**
 * Gear positions; each constant's number is its wire value.
 */
public enum GearEnum implements Internal.EnumLite {
    GEAR_NEUTRAL(0, 0),
    GEAR_1(1, 1),
    GEAR_2(2, 2),
    GEAR_3(3, 3),
    GEAR_4(4, 4),
    GEAR_5(5, 5),
    GEAR_6(6, 6),
    GEAR_7(7, 7),
    GEAR_DRIVE(8, 8),
    GEAR_PARK(9, 9),
    GEAR_REVERSE(10, 10);

    private static Internal.EnumLiteMap<GearEnum> valueMap = new GearValueMap();
    private final int value;

    private GearEnum(int index, int value2) {
        this.value = value2;
    }

    /**
     * Returns null for a number outside 0 to 10.
     */
    public static GearEnum forNumber(int value2) {
        // Indexes by declaration order, not by the stored value, so this holds only while each
        // constant's position equals its number.
        return value2 >= 0 && value2 < values().length ? values()[value2] : null;
    }

    public final int getNumber() {
        return this.value;
    }
}
