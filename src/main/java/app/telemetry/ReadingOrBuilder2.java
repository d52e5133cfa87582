/*
 * Marker interface shared by Reading and its Builder, adding nothing to MessageLiteOrBuilder.
 */
package app.telemetry;

import com.google.protobuf.MessageLiteOrBuilder;

public  interface   ReadingOrBuilder2
                                    extends             MessageLiteOrBuilder
{

}
