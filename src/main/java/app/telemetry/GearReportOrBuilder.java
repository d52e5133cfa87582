/*
 * Marker interface shared by GearReport and its builder, declaring no methods.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface GearReportOrBuilder extends MessageLiteOrBuilder {
}
