/*
 * Type implemented by both SampleRecord and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SampleRecordOrBuilder extends
        MessageLiteOrBuilder {
}
