/*
 * Adapts DataType.forNumber to protobuf-lite's EnumLiteMap lookup, returning null for unknown
 * numbers.
 */
package app.telemetry;

import com.google.protobuf.Internal;

class DataTypeMap implements Internal.EnumLiteMap<DataType> {
    DataTypeMap() {
    }

    public DataType findValueByNumber(int number) {
        return DataType.forNumber(number);
    }
}
