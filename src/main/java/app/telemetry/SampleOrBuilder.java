/*
 * Marker interface shared by Sample and its builder, declaring no methods.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SampleOrBuilder extends MessageLiteOrBuilder {
}
