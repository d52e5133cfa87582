package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Marker over MessageLiteOrBuilder for TokenRecord and its builder.
 */
public interface TokenRecordOrBuilder extends MessageLiteOrBuilder {
}
