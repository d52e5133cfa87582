/*
 * Type implemented by both ReadingRecord and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReadingRecordOrBuilder extends
        MessageLiteOrBuilder {
}
