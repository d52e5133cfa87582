/*
 * Marker interface shared by CountRecord2 and its builder; it declares no methods of its own.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface CountRecordOrBuilder2
        extends MessageLiteOrBuilder {
}
