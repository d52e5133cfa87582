/*
 * Common marker type for VehicleDataPoint messages and their builders.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface VehicleDataPointOrBuilder extends MessageLiteOrBuilder {
}
