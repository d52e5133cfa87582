/*
 * Marker interface shared by StatsRecord and its builder; it declares no methods of its own.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface StatsRecordOrBuilder
        extends MessageLiteOrBuilder {
}
