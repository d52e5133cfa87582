/*
 * Marker interface for SignedReading and SignedBuilder, adding nothing to MessageLiteOrBuilder.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public  interface   SignedReadingOrBuilder
                                    extends          MessageLiteOrBuilder
{

}
