/*
 * Marker type implemented by Measurement and MeasurementBuilder; adds no methods.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface MeasurementOrBuilder extends MessageLiteOrBuilder {
}
