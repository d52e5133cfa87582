/*
 * Defines an immutable protobuf-lite message with a required unsigned 64-bit timestamp (field 1)
 * and an optional int32 value (field 2), plus a mutable Builder that assembles it. Bytes come in
 * through PARSER, which runs the stream constructor to decode fields tag by tag and keep any
 * unrecognized fields as raw bytes. writeTo later emits the known fields followed by those raw
 * bytes unchanged. A bit mask records which fields are present (bit 1 timestamp, bit 2 value), and
 * the has methods, the size computation, the writer and the merge logic all read it.
 * Builder.buildPartial copies its fields and mask into a new Reading, and build also rejects a
 * message whose timestamp was never set.
 */
package app.telemetry;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Once buildPartial or the parser returns an instance, nothing in this class reassigns its fields,
 * which is what lets the size and initialization caches below be computed once.
 */
public  final   class       Reading                 extends             GeneratedMessageLite
                                                    implements          ReadingOrBuilder2
{

    /**
     * Called by Builder.buildPartial: the superclass state and the unknown bytes come from the
     * builder here, while buildPartial assigns timestamp, value and the presence mask right after
     * this constructor returns.
     */
    private             Reading( final          GeneratedMessageLite.Builder        builder                 )
    {

        super( builder );
        this.       unknownFields =                                                   builder .getUnknownFields(                                      );

    }

    /**
     * Decodes one message from the stream, reading tags until the input ends or the unknown-field
     * helper reports a stop; on failure the partially filled object is attached to the thrown
     * exception instead of being lost.
     */
    private             Reading(                final            CodedInputStream                    stream,
                                                final     ExtensionRegistryLite          extensionRegistry       )

                            throws               InvalidProtocolBufferException
    {

        // Starts both fields at zero so a field missing from the input reads as 0, with its
        // presence bit left clear.
        this.       initFields(                                                                                                                                 );

        // Unrecognized fields are re-encoded into this in-memory buffer through the encoder below
        // and become unknownFields in the finally block.
        var         mutable =                                                   ByteString                          .newOutput(                 );
        var         encoder =                                                   CodedOutputStream                   .newInstance(           mutable );

        var         done =                                                      false;

        try
        {

            while   (                                                           !done                                                                       )
            {

                // Each tag packs field number and wire type as number * 8 + type, so fields 1 and
                // 2 carried as varints (type 0) arrive as 8 and 16.
                var
                tag =                                               stream                                  .readTag(                                   );

                switch                          (                       tag                                                                             )
                {

                // Tag 0 means the input has no more bytes, which ends a top-level message.
                case        0:

                            done =                                              true;

                            break;

                // Field 1 as a varint: bit 1 is marked so hasTimestamp reports true even when the
                // decoded timestamp is 0.
                case        8:

                            this.       bitField              |=              1;

                            // An unsigned 64-bit value lands in a signed long, so timestamps at or
                            // above 2^63 read back as negative numbers.
                            this.       timestamp =                             stream                                  .readUInt64(                                );

                            break;

                // Field 2 as a varint; a repeated occurrence overwrites the earlier value, so the
                // last one wins.
                case        16:

                            this.       bitField              |=              2;

                            // readInt32 takes the plain varint form; under protobuf's int32
                            // encoding a negative value occupies ten bytes on the wire.
                            this.       value =                                 stream                                  .readInt32(                                 );

                            break;

                // Any other tag lands here, including a known field number with an unexpected wire
                // type: field 1 sent length-delimited has tag 1 * 8 + 2 = 10 and is kept as an
                // unknown field, leaving hasTimestamp false.
                default:

                            // A false result from the superclass helper ends the loop just as tag
                            // 0 does.
                            if  (   !   parseUnknownField(      stream,         encoder,                extensionRegistry,                                    tag     )    )
                            {

                                done =                                          true;

                            }

                            break       ;

                }

            }

        }
        catch                       (   final               InvalidProtocolBufferException                  message                                                                  )
        {

            // Attaching this lets a caller such as Builder.mergeFrom recover the fields read
            // before the error; the finally block still runs first and stores the unknown bytes
            // gathered so far.
            throw                                               message                             .setUnfinishedMessage(      this                                                    );

        }
        catch                       (   final               IOException                                     error                                                                    )
        {

            // Other I/O failures are rewrapped with the same message text, so callers handle only
            // InvalidProtocolBufferException, which again carries the partial message.
            throw           new                 InvalidProtocolBufferException(          error                               .getMessage(            ) )

                .setUnfinishedMessage(      this                                                                                                                      );

        }
        finally
        {

            try
            {

                // CodedOutputStream buffers internally, so without this flush the last unknown
                // bytes written could be missing from the ByteString taken below.
                encoder.    flush(                                                                                                                                  );

            }
            catch                           (   final           IOException     ignored                                                                                     )
            {



            }
            finally
            {

                // Assigned in an inner finally so the final field is set even when flush throws; a
                // flush error is ignored and whatever reached the buffer is kept.
                this.       unknownFields =                                     mutable                                 .toByteString(              );

            }

            // Runs on success and on failure alike, after unknownFields is in place.
            this.       makeExtensionsImmutable(                    );

        }

    }

    /** ****
     * Construct a default instance.                            
     * ****                                                     
     ******/

    private             Reading(                final         boolean                     ignored                 )
    {

        // The flag only gives this constructor a distinct signature; with the mask left at 0, both
        // has methods of the default instance return false.
        this.       unknownFields =                                                   ByteString                              .EMPTY                                  ;
    }

    /**
     * Returns a fresh builder seeded through mergeReading, so only fields present in the source
     * are set and the source's unknown bytes are carried over; passing the default instance yields
     * an empty builder.
     */
    public  static      Builder                 newBuilderFrom(         final           Reading                             reading                                                                       )
    {

        var         builder =                                                   newBuilder(                                                                         );

        builder   .mergeReading(                                reading                                                                                                   );

        return                                                                  builder                                                                                     ;

    }

    /**
     * Returns the one shared instance created during class initialization; mergeReading compares
     * against it by identity.
     */
    public  static      Reading                 getDefaultInstance(                                                                                                                                                                             )
    {

        return                                                                  DEFAULT_INSTANCE                                                                                                                                               ;
    }

    /**
     * Also run on the default instance from the static block; both zeros match Java's own defaults
     * for these fields.
     */
    private             void                    initFields()
    {

        this.       timestamp =                                                               0L                                                                                                        ;

        this.       value =                                                                   0                                                                                                         ;

    }

    /**
     * Each call returns a new, independent Builder with no fields set.
     */
    public  static      Builder                 newBuilder()
    {

        return                                                                  Builder                             .create(                                                                              );

    }

    // required uint64 timestamp = 1;         
    private             long                        timestamp;

    // optional int32 value = 2;              
    private             int                         value;

    /**
     * Returns 0 when field 2 was absent; only hasValue distinguishes a missing value from an
     * explicit 0.
     */
    public              int                     getValue()
    {

        return                                                                  this    .   value                                                           ;

    }

    /**
     * An absent timestamp also reads as 0; hasTimestamp is the presence test, and isInitialized
     * relies on it.
     */
    public              long                    getTimestamp(                                                                                                                           )
    {

        return                                                                  this    .   timestamp                                                           ;

    }

    /**
     * Tests bit 2 of the presence mask, which the parser sets on tag 16 and buildPartial copies
     * from the builder.
     */
    public              boolean                 hasValue(                                                                                                                           )
    {

        return                (                                                 this    .   bitField &                              2               )   ==  2;

    }

    /**
     * Tests bit 1, which the parser sets on tag 8 and buildPartial copies after
     * Builder.setTimestamp.
     */
    public              boolean                 hasTimestamp(                                                                                                                           )
    {

        return                (                                                 this    .   bitField &                              1               )   ==  1;

    }

    @Override
    public              Reading                 getDefaultInstanceForType(                                                                                                                                                                      )
    {

        return                                                                  DEFAULT_INSTANCE                                                                                                                                               ;

    }

    @Override
    public              Parser <Reading>        getParserForType(                                                                                                                                                                               )
    {

        return                                                                  PARSER                                                                                                                                                         ;

    }

    /**
     * Presence mask: bit value 1 marks timestamp set and 2 marks value set, so a message with both
     * fields has mask 3.
     */
    private             int                     bitField;
    /**
     * Each call constructs a new Reading straight from the stream; parsePartialFrom does no
     * required-field check, so a result without a timestamp is returned as is.
     */
    public  static      Parser <Reading>        PARSER =                        new AbstractParser<Reading>() {
        public Reading parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Reading(input, extensionRegistry);
        }
    }                                                                                ;
    /**
     * Raw encoded bytes of fields this class does not recognize, written back verbatim by writeTo
     * and counted in getSerializedSize.
     */
    private final       ByteString                  unknownFields;
    /**
     * -1 means not yet computed; getSerializedSize replaces it with the byte count on its first
     * call.
     */
    private             int                     memoizedSerializedSize =        -1;
    /**
     * Three states: -1 not checked yet, 0 known incomplete because the timestamp is missing, 1
     * known complete.
     */
    private             byte                    memoizedIsInitialized =         -1;
    /**
     * Static fields initialize in source order, so PARSER already exists when this instance is
     * created.
     */
    private  static final Reading               DEFAULT_INSTANCE =         new Reading(                true                                                                                       );

    static
    {

        DEFAULT_INSTANCE.   initFields(                                                                                                                                 );

    }

    /**
     * Computes the encoded length once and caches it: each present field costs its one-byte tag
     * plus its varint, and unknown bytes count at their raw length.
     */
    @Override
    public              int                     getSerializedSize(                                                                                                                      )
    {

        var         size =                                                      memoizedSerializedSize;

        if  (   (   size !=           -1    )                                                                                                         )
        {

        return              size                                                                                                                            ;
        
        }

        var         we =                                                        0;

        // Example: timestamp 300 encodes as a two-byte varint, so field 1 costs 1 + 2 = 3 bytes;
        // an unset field costs nothing.
        if  (    (         bitField &              1 ) ==            1                                                                                  ) 
        {

            we +=                                   CodedOutputStream .computeUInt64Size(                   1,                                 timestamp);

        }

        if  (   (   bitField &              2 ) ==            2                                                                                                   ) 
        {

            // With int32 encoding a negative value is sign-extended to ten varint bytes, so value
            // -1 costs 1 + 10 = 11 bytes while value 5 costs 1 + 1 = 2.
            we +=                                   CodedOutputStream .computeInt32Size(                    2,                                 value);

        }

        // Continuing the example with no unknown bytes, timestamp 300 and value -1 give 3 + 11 =
        // 14 bytes.
        we +=                                       unknownFields.size();

        memoizedSerializedSize = we;

        return    we;
    }

    /**
     * The result is cached in memoizedIsInitialized; only the required timestamp is checked, since
     * value is optional.
     */
    @Override
    public  final   boolean                 isInitialized(                                                                                                                          )
    {

        var         isInitialized =                                             memoizedIsInitialized;

        if  (   (   isInitialized ==            1   )                                                                                                            )
        {

            return                                                              true                                                                                                        ;

        }

        if  (   (   isInitialized ==            0   )                                                                                                            )
        {

            return                                                              false                                                                                                       ;

        }

        if  (   !   hasTimestamp(                                                                                                                                                           ))
        {

            memoizedIsInitialized =                                             0;

            return                                                              false                                                                                                       ;

        }

        memoizedIsInitialized =                                                 1;

        return                                                                  true
        ;
    }

    /**
     * Returns an empty builder, not a copy of this message; toBuilder below makes the copy.
     */
    @Override
    public              Builder                 newBuilderForType(                                                                                                                                                                              )
    {

        return                                                                  newBuilder(                                                                         );

    }

    /**
     * Copies only the present fields and the unknown bytes into a new builder through
     * mergeReading.
     */
    @Override
    public              Builder                 toBuilder(                                                                                                                                                                                      )
    {

        return                                                                  newBuilderFrom(             this                                                                );

    }

    /**
     * Java serialization of a Reading goes through whatever replacement object the superclass
     * supplies here.
     */
    @Override
    protected           Object                  writeReplace(                                                                                                                                                                                   ) throws java.io.ObjectStreamException
    {

        return                                                                  super.  writeReplace(                                                               );

    }

    /**
     * Writes field 1, then field 2, then the unknown bytes, the same parts getSerializedSize sums,
     * so the number of bytes written matches that size.
     */
    @Override
    public              void                    writeTo(                final            CodedOutputStream                   stream                                                          )

                            throws              IOException
    {

        // Fills the size cache before writing; this method does not use the returned value.
        getSerializedSize(                                                                                                                                                                  );

        if  (   (   bitField &              1                           ) ==          1                                                                                               )
        {

            // Only set fields are written, so a cleared field is absent from the output rather
            // than encoded as 0.
            stream  .writeUInt64(                                           1,                                 timestamp                                                                  );

        }

        if  (   (   bitField &              2                           ) ==          2                                                                                               )
        {

            stream  .writeInt32(                                            2,                                 value                                                                      );

        }

        // Unknown bytes go out after the known fields in their original encoding, so parsing and
        // rewriting keeps fields this class does not recognize.
        stream.     writeRawBytes(                                              unknownFields                                                                                                       );

    }


    /**
     * Mutable counterpart that keeps its own copies of the two fields and the mask; setters record
     * presence, and buildPartial or build snapshot them into a new Reading, leaving the builder
     * reusable.
     */
    public static final class   Builder                 extends             GeneratedMessageLite .Builder
                                                        implements          ReadingOrBuilder2 
    {

        // Construct using Reading.newBuilder()
        private             Builder(                                                                                                                                                                                                                    )
        {

            maybeForceBuilderInitialization(                                                                                                                                                );

        }

        private             void                    maybeForceBuilderInitialization()
        {

        }

        /**
         * The only way to get a Builder, reached through Reading.newBuilder.
         */
        private static      Builder                 create()
        {

            return                                                              new Builder(                                                                        );

        }

        /**
         * Resets both fields to zero and clears their presence bits after the superclass reset, so
         * a following build fails until setTimestamp is called again.
         */
        @Override
        public              Builder                 clear()
        {

            super.          clear(                                                                                                                                                              );

            this.       timestamp =                                             0L;

            this.       bitField              &=                                    ~         1;

            this.       value =                                                 0;

            this.       bitField              &=                                    ~         2;

            return                                                              this
            ;
        }

        /**
         * Copies by building a partial message and merging it into a fresh builder; an unset
         * timestamp stays unset in the copy because mergeReading only copies present fields.
         */
        @Override
        public              Builder                 clone()
        {

            return                                                              create(                                                                             )
                
                .mergeReading(                      buildPartial(                                                                                                                       ) );

        }

        @Override
        public              Reading                 getDefaultInstanceForType()
        {

            return                                                              Reading .getDefaultInstance(                                                                    );

        }

        /**
         * Unlike the message version this is not cached, because setters can change the answer at
         * any time.
         */
        @Override
        public final            boolean                 isInitialized()
        {

            if  ( ! hasTimestamp(                                                                                                                                                                   ) )
            {

                return                                                          false
                ;
            }

            return                                                              true
                    ;
        }

        /**
         * Parses a message from the stream and merges it into this builder, overwriting any field
         * the parsed data carries.
         */
        @Override
        public              Builder                 mergeFrom(                                  final           CodedInputStream                    stream,
                                                                                        final           ExtensionRegistryLite               extensionRegistry                                     )

                                throws              IOException
        {

            Reading                 parsedMessage =                              null;

            try
            {

                parsedMessage                 =                                 Reading.    PARSER.parsePartialFrom(                                      stream,         extensionRegistry                                             );

            }
            catch                       (   final               InvalidProtocolBufferException              message                                                                             )
            {

                // On a parse error the partial message attached by the stream constructor is taken
                // back, so fields decoded before the error still get merged.
                parsedMessage                 =                                 (                   Reading                             )   message.getUnfinishedMessage(   );

                throw                                               message;

            }
            finally
            {

                // Runs on both paths, merging before the method returns or the exception leaves;
                // parsedMessage stays null only when the parser threw something other than
                // InvalidProtocolBufferException.
                if  (   parsedMessage              !=            null                                                                                                          )
                {

                    mergeReading(                           parsedMessage                                                                                                           );

                }

            }

            return                                                              this
            ;
        }

        /**
         * The argument must actually be a Reading; any other message type fails the cast with
         * ClassCastException.
         */
        @Override
        public              Builder                 mergeFrom(                                  final           GeneratedMessageLite                other                                                 )
        {

            mergeReading(                           (           Reading                 )   other                                                                                       );

            return                                                              this
            ;
        }

        /**
         * Same bit layout as the message: 1 for timestamp, 2 for value.
         */
        private             int                     bitField;

        // required uint64 timestamp = 1;                                                        
        private             long                        timestamp;

        // optional int32 value = 2;                                                             
        private             int                         value;

        public              boolean                 hasTimestamp(                                                                                                                           )
        {

            return                (                                             this    .   bitField &                              1               )   ==  1;

        }

        /**
         * Sets the field and marks it present; this call, made directly or through mergeReading,
         * is what lets the builder's isInitialized pass and build succeed.
         */
        public              Builder                 setTimestamp(                           final           long                                timestamp                                                                         )
        {

            this.       bitField              |=                                    1;

            this.       timestamp =                                             timestamp;

            return                                                              this
            ;
        }

        /**
         * Marks value present even for 0, so setValue(0) still writes the field: two bytes, tag 16
         * and a zero varint.
         */
        public              Builder                 setValue(                               final   int                                         value                                                                           )
        {

            this.       bitField              |=                                    2;

            this.       value =                                                   value;

            return                                                              this
                    ;
        }

        /**
         * Copies only the fields present in other, so unset fields keep the builder's values: a
         * builder holding timestamp 5 and value 7, merged with a message carrying only timestamp
         * 9, ends with timestamp 9 and value 7.
         */
        public              Builder                 mergeReading(                           final           Reading                    other                                                             )
        {

            // Identity check against the shared default; that instance has no fields and no
            // unknown bytes, so skipping it changes nothing.
            if  ( other == Reading.     getDefaultInstance(                                                                                                                                                 ) )
            {

                return                                                          this
                ;
            }

            if  ( other.      hasTimestamp(                                                                                                                                               ) )
            {

                setTimestamp(                                                               other           .   getTimestamp(                                   ));

            }

            if  ( other.      hasValue(                                                                                                                                                   ) )
            {

                setValue(                                                                   other           .   getValue(                                       ));

            }

            // Unknown bytes accumulate, the builder's own first and then other's, so merging the
            // same message twice repeats them.
            this.       setUnknownFields(this            .   getUnknownFields(               ).concat(           other           .   unknownFields                   ));

            return                                                              this
                    ;
        }

        /**
         * Takes the same snapshot as buildPartial, but throws when no timestamp is present.
         */
        @Override
        public              Reading                 build()
        {

            var         reading =                                                   buildPartial(                                                                       );

            if  (   !  reading.isInitialized(                                                                                                                                                       )   )
            {

        throw           newUninitializedMessageException(                           reading                                                                                             );
        }

        return                                                                  reading
                ;
        }

        /**
         * Creates the message from this builder, then copies both fields and only the two known
         * presence bits.
         */
        @Override
        public              Reading                 buildPartial()
        {

            var         result =                                                    new Reading(                            this                                );

            var         from_bitField =                                             this.           bitField;

            var         to_bitField =                                               0;

            if                          (                       (                       from_bitField &         1       )   ==  1                              )
            {

                to_bitField              |=                                             1;

            }

            // The value is copied even when its bit is clear; the bit alone decides whether it
            // counts as set.
            result.     timestamp =                                                 this            .   timestamp;

            if                          (                       (                       from_bitField &         2       )   ==  2                              )
            {

                to_bitField              |=                                             2;

            }

            result.     value =                                                     this            .   value;

            // Assigned last, so the new message's has methods reflect exactly the fields set on
            // the builder at this moment.
            result.     bitField =                                                  to_bitField;

            return                                                              result
                        ;
        }

    } // END: public static final class Builder

}                                                           // END: Public   Final    Class       Reading
