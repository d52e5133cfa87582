/*
 * Lists four event codes as protobuf-lite enum constants numbered 0 to 3; forNumber and
 * VehicleEventMap turn wire numbers back into constants.
 */
package app.telemetry;

import com.google.protobuf.Internal;

public enum VehicleEvent implements Internal.EnumLite {
    VE_HELLO(0, 0),
    VE_GOODBYE(1, 1),
    VE_DID_REQUEST(2, 2),
    VE_DTC_REQUEST(3, 3);
    
    private static Internal.EnumLiteMap<VehicleEvent> valueMap = new VehicleEventMap();
    private final int value;

    private VehicleEvent(int index, int value2) {
        this.value = value2;
    }

    /**
     * Unknown numbers such as 4 or -1 return null.
     */
    public static VehicleEvent forNumber(int value2) {
        if (value2 == 0) {
            return VE_HELLO;
        }
        if (value2 == 1) {
            return VE_GOODBYE;
        }
        if (value2 == 2) {
            return VE_DID_REQUEST;
        }
        if (value2 != 3) {
            return null;
        }
        return VE_DTC_REQUEST;
    }

    /**
     * Returns the wire number; for example, VE_DID_REQUEST gives 2.
     */
    public final int getNumber() {
        return this.value;
    }
}
