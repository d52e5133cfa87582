/*
 * Adapts VehicleEvent.forNumber to protobuf-lite's EnumLiteMap lookup; unknown numbers give null.
 */
package app.telemetry;

import com.google.protobuf.Internal;

class VehicleEventMap implements Internal.EnumLiteMap<VehicleEvent> {
    VehicleEventMap() {
    }

    public VehicleEvent findValueByNumber(int number) {
        return VehicleEvent.forNumber(number);
    }
}
