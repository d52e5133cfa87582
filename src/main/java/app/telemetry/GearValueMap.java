/*
 * Resolves wire enum numbers to GearEnum constants through GearEnum.forNumber for protobuf
 * lookups.
 */
package app.telemetry;

import com.google.protobuf.Internal;

class GearValueMap implements Internal.EnumLiteMap<GearEnum> {
    GearValueMap() {
    }

    @Override
    public GearEnum findValueByNumber(int number) {
        return GearEnum.forNumber(number);
    }
}
