/*
 * Common marker type for VehicleDataDetail messages and their builders.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface VehicleDataDetailOrBuilder extends MessageLiteOrBuilder {
}
