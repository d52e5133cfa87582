/*
 * Marker type implemented by Record and RecordBuilder; adds no methods.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface RecordOrBuilder extends MessageLiteOrBuilder {
}
