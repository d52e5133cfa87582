/*
 * Marker extension of MessageLiteOrBuilder that declares no methods of its own.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ReadingOrBuilder extends MessageLiteOrBuilder {
}
