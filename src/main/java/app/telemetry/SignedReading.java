/*
 * Defines an immutable protobuf-lite message whose required field 1 is an unsigned 64-bit
 * timestamp and whose optional field 2 is a value stored with ZigZag (sint32) encoding, together
 * with its mutable SignedBuilder. Field numbers and tags match Reading, but field 2's varint holds
 * a ZigZag-mapped number, so the same bytes decode differently: a wire varint of 1 is value 1 for
 * Reading and -1 here. Incoming bytes pass through PARSER into the stream constructor, which fills
 * the fields, a presence mask and a buffer of unrecognized fields; writeTo emits the present
 * fields and then those raw bytes. SignedBuilder.buildPartial snapshots its fields into a new
 * message, and build refuses one without a timestamp.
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
 * Nothing in this class reassigns a message's fields after the constructor or buildPartial hands
 * it out, which is why the cached size and initialization flags stay valid.
 */
public  final       class       SignedReading           extends             GeneratedMessageLite
                                                        implements          SignedReadingOrBuilder
{

    /**
     * Only SignedBuilder.buildPartial calls this; unknown bytes come from the builder, and the
     * caller fills timestamp, value and the mask afterwards.
     */
    private             SignedReading( final            GeneratedMessageLite.Builder        builder                 )
    {

        super( builder );
        this.       unknownFields =                                                   builder .getUnknownFields(                                      );

    }

    /**
     * Reads fields until the input ends or the unknown-field helper asks to stop, leaving the
     * half-built object on any thrown exception.
     */
    private             SignedReading(          final           CodedInputStream                     stream,
                                                final           ExtensionRegistryLite       extensionRegistry       )

                            throws              InvalidProtocolBufferException
    {

        // Zero defaults for fields that never appear in the input; their presence bits stay clear.
        this.       initFields(                                                                                                                                                                 );

        // Buffer that collects unrecognized fields through the encoder; its contents become
        // unknownFields in the finally block.
        var         mutable =                                                   ByteString                          .newOutput(                                         );
        var         encoder =                                                   CodedOutputStream                   .newInstance(               mutable                 );

        var         done =                                                      false;

        try
        {

            while                           (   !                   done                                                                                                                        )
            {

                // A tag is the field number * 8 plus the wire type.
                var
                tag =                                               stream                                  .readTag(                                                                   );

                switch                          (                       tag                                                                                                                         )
                {
                case        0:

                            done =                                              true;

                            break;

                // Tag 8 is field 1 as a varint (1 * 8 + 0); bit 1 records presence.
                case        8:

                            this.       bitField              |=              1;

                            // Stored in a signed long, so unsigned values of 2^63 or more appear
                            // negative to getTimestamp callers.
                            this.       timestamp =                             stream                                  .readUInt64(                                                                );

                            break;

                // Tag 16 is field 2 as a varint (2 * 8 + 0); a later occurrence overwrites an
                // earlier one.
                case        16:

                            this.       bitField              |=              2;

                            // ZigZag decoding maps wire values 0, 1, 2, 3, 4 to 0, -1, 1, -2, 2,
                            // so small negative numbers stay one byte long.
                            this.       value =                                 stream                                  .readSInt32(                                                                );

                            break;

                // Other tags, including field 2 with a non-varint wire type such as 2 * 8 + 2 =
                // 18, are kept as unknown bytes and leave hasValue false.
                default:

                            // A false return stops the loop just as tag 0 would.
                            if  (   !   parseUnknownField(      stream,         encoder,                extensionRegistry,                                                       tag                 )    )
                            {

                                done =                                          true;

                            }

                            break;

                }

            }

        }
        catch                           (   final               InvalidProtocolBufferException                                          message                                                             )
        {

            // Hands the partially parsed object to whoever catches this, such as
            // SignedBuilder.mergeFrom; by then the finally block has stored its unknown bytes.
            throw                                   message                                 .setUnfinishedMessage(          this                                                                                    );

        }
        catch                           (   final               IOException                                                             error                                                               )
        {

            // Any other I/O error is converted, keeping its message text and the partial object.
            throw           new                 InvalidProtocolBufferException(              error                                   .getMessage(            )                       )
                .setUnfinishedMessage(          this                                                                                                                                                );

        }
        finally
        {

            try
            {

                // Pushes buffered unknown bytes into the output before the ByteString is taken;
                // without it, trailing bytes could be lost.
                encoder.    flush(                                                                                                                                                              );

            }
            catch                       (   final               IOException                                 ignored                                                                                     )
            {



            }
            finally
            {

                // The inner finally assigns the final field even if flush fails; that flush error
                // is ignored.
                this.       unknownFields =                                     mutable                                 .toByteString(                                                              );

            }

            this.       makeExtensionsImmutable(                                                                                                                                        );

        }

    }

    /** ***
     * Construct a default instance.                            
     * ***                                                      
     *****/

    private             SignedReading(                  boolean     ignored                                  )
    {

        // The boolean only separates this signature; the mask stays 0, so the default instance
        // reports neither field present.
        this.       unknownFields =                                                   ByteString                              .EMPTY                                                                      ;

    }

    /**
     * Seeds a new builder through mergeReading: the source's present fields and unknown bytes are
     * copied, and absent ones are left unset.
     */
    public  static      SignedBuilder                   newBuilderFrom(             final           SignedReading                                   reading                                     )
    {

        var         builder =                                                   newBuilder();
        
        builder.    mergeReading( reading );

        return                                                                  builder                                                                                                             ;

    }

    /**
     * Shared singleton; mergeReading recognizes it by reference.
     */
    public  static      SignedReading                   getDefaultInstance()
    {

        return                                                                  DEFAULT_INSTANCE                                                                                                                                                    ;

    }

    /**
     * Also applied to DEFAULT_INSTANCE in the static block below.
     */
    private             void                            initFields()
    {

        this.       timestamp =                                             0L;

        this.       value =                                                 0;

    }

    /**
     * Each call yields a separate, empty SignedBuilder.
     */
    public  static      SignedBuilder                   newBuilder()
    {

        return                                                                  SignedBuilder                           .create(                                                                                               );

    }

    // required uint64 timestamp = 1;         
    private             long                            timestamp;

    // optional sint32 value = 2;             
    private             int                             value;

    /**
     * Holds the decoded value, not the ZigZag wire form, so a message parsed from wire varint 3
     * returns -2; returns 0 when the field is absent.
     */
    public              int                             getValue()
    {

        return                                                                  this    .   value                                                               ;

    }

    /**
     * An absent timestamp also reads 0; hasTimestamp is the presence test.
     */
    public              long                            getTimestamp()
    {

        return                                                                  this    .   timestamp                                                           ;

    }

    /**
     * Bit 2 of the mask, set on tag 16 or through buildPartial.
     */
    public              boolean                         hasValue()
    {

        return                (                                                 this    .   bitField &              2                       )   ==  2;

    }

    /**
     * Bit 1 of the mask; isInitialized depends on it.
     */
    public              boolean                         hasTimestamp()
    {

        return                (                                                 this    .   bitField &              1                       )   ==  1;

    }

    @Override
    public              SignedReading                   getDefaultInstanceForType()
    {

        return                                                                  DEFAULT_INSTANCE                                                                                                                                                  ;

    }

    @Override
    public              Parser <SignedReading>          getParserForType()
    {

        return                                                                  PARSER                                                                                                                                                            ;

    }

    /**
     * Presence bits, 1 for timestamp and 2 for value; a message with only a timestamp has mask 1.
     */
    private             int                             bitField;

    /**
     * Each parsePartialFrom call builds a new SignedReading straight from the input, without
     * checking the required timestamp.
     */
    public  static      Parser <SignedReading>          PARSER =                    new AbstractParser<SignedReading>() {
        public SignedReading parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SignedReading(input, extensionRegistry);
        }
    }                                                                           ;
    
    /**
     * Unrecognized field bytes, preserved and re-emitted after the known fields.
     */
    private final       ByteString                              unknownFields;
    
    /**
     * Stays -1 until getSerializedSize first computes the size.
     */
    private             int                             memoizedSerializedSize =    -1;
    
    /**
     * -1 unchecked, 0 timestamp missing, 1 complete.
     */
    private             byte                            memoizedIsInitialized =     -1;
    
    /**
     * Created after PARSER, because static fields initialize in textual order.
     */
    private static final SignedReading                  DEFAULT_INSTANCE =         new SignedReading(          true                                                                        );

    static
    {

        DEFAULT_INSTANCE.   initFields(                                                                                                                                                     );

    }

    /**
     * Caches the byte count: a tag byte plus a varint for each present field, plus the raw unknown
     * bytes.
     */
    @Override
    public              int                             getSerializedSize()
    {

        var         size =                                                      memoizedSerializedSize;

        if                          ((                                                  size !=         -1                                                                                                                                                               ))
        {

        return              size;
        }

        var         we =                                                        0;

        if                          ((                                                  (   bitField &          1               )   ==      1                                                                                                             ))
        {

            // Example: timestamp 300 needs two varint bytes, so field 1 costs 1 + 2 = 3 bytes.
            we                +=              CodedOutputStream .computeUInt64Size(       1,                                      timestamp);

        }

        if                          ((                                                  (   bitField &          2               )   ==      2                                                                                                                 ))
        {

            // ZigZag keeps small negatives short: value -1 maps to 1 and costs 1 + 1 = 2 bytes,
            // where Reading's int32 field spends 11 bytes on the same number.
            we                +=              CodedOutputStream .computeSInt32Size(       2,                                      value);

        }

        // With timestamp 300, value -1 and no unknown bytes, the total is 3 + 2 = 5.
        we                +=                                                      unknownFields.size(                                                                                                                                                             );

        memoizedSerializedSize =                                                    we;

        return                                                                      we;

    }

    /**
     * Only the required timestamp matters; the answer is memoized in memoizedIsInitialized after
     * the first check.
     */
    @Override
    public final                    boolean                 isInitialized()
    {

        var         isInitialized =                                             memoizedIsInitialized;

        if                          ((                                                  isInitialized ==        1                                                                                                                                                               ))
        {

            return                                                              true;

        }

        if                          ((                                                  isInitialized ==        0                                                                                                                                                               ))
        {

            return                                                              false;

        }

        if                          ((                                                  !       hasTimestamp(                                                                                                                                                           )))
        {

            memoizedIsInitialized =                                             0;

            return                                                              false;

        }

        memoizedIsInitialized =                                                 1;

        return                                                                  true;

    }

    /**
     * Returns a blank builder, unlike toBuilder, which copies this message.
     */
    @Override
    public              SignedBuilder                   newBuilderForType()
    {

        return                                                                  newBuilder(                 );

    }

    /**
     * Copies present fields and unknown bytes into a new builder via mergeReading.
     */
    @Override
    public              SignedBuilder                   toBuilder()
    {

        return                                                                  newBuilderFrom(             this                                                                                                             );

    }

    @Override
    protected           Object                          writeReplace() throws java.io.ObjectStreamException
    {

        return                                                                  super.      writeReplace(                                                                                                                                                       );

    }

    /**
     * Emits fields in ascending number order and then the unknown bytes, matching the parts
     * getSerializedSize sums.
     */
    @Override
    public              void                            writeTo(         final           CodedOutputStream                                       stream                                                      )

                            throws              IOException
    {

        // Primes the size cache; the result is discarded here.
        getSerializedSize(                                                                                                                                                                                      );

        if                          ((                                                  (   bitField &          1               )   ==      1                                                                                                                 ))
        {

            stream  .   writeUInt64(    1,                              timestamp                                                                                      );

        }

        if                          ((                                                  (   bitField &          2               )   ==      2                                                                                                                 ))
        {

            // writeSInt32 applies ZigZag, so -2 goes out as varint 3, which the stream
            // constructor's readSInt32 turns back into -2.
            stream  .   writeSInt32(    2,                              value                                                                                          );

        }

        // Unknown bytes are appended unchanged, so a round trip of parsing then writing keeps
        // them.
        stream              .writeRawBytes(                                         unknownFields                                                                                                                                                   );

    }


    /**
     * Mutable builder with its own field copies and mask; build and buildPartial return new
     * messages without altering the builder.
     */
    public static final class   SignedBuilder                   extends             GeneratedMessageLite.Builder
                                                                implements          SignedReadingOrBuilder
    {

        // Construct using SignedReading.newBuilder()

        private             SignedBuilder(                                                                                                                                                          )
        {

            maybeForceBuilderInitialization(                                                                                                                                                    );

        }

        private             void                            maybeForceBuilderInitialization()
        {

        }

        /**
         * Reached only through SignedReading.newBuilder.
         */
        private static      SignedBuilder                   create()
        {

            return                                                              new SignedBuilder(          );

        }

        /**
         * Zeroes both fields and clears their bits after the superclass reset; build fails
         * afterwards until a timestamp is set.
         */
        @Override
        public              SignedBuilder                   clear()
        {

            super.      clear(                                                                                                                                                                  );

            this.       timestamp =                                             0L;

            this.       bitField              &=                                    ~         1;

            this.       value =                                                 0;

            this.       bitField              &=                                    ~         2;

            return                                                                  this                                                                                                            ;

        }

        /**
         * Copies by merging a partial snapshot into a new builder, so only set fields and unknown
         * bytes carry over.
         */
        @Override
        public              SignedBuilder                   clone()
        {

            return                                                              create(                                 )

                    .mergeReading(                                      buildPartial(                                                                   ) );

        }

        @Override
        public              SignedReading                   getDefaultInstanceForType()
        {

            return                                                                  SignedReading .getDefaultInstance(                                                                  );

        }

        /**
         * Checked fresh on each call, because setters can change the result.
         */
        @Override
        public final                boolean                 isInitialized()
        {

            if                      ((                      ! hasTimestamp(                                                                                                                                                             )))
            {

                return                                                              false;

            }

            return                                                                  true;

        }

        /**
         * Merges a message read from the stream into this builder; fields present in the input
         * overwrite the builder's.
         */
        @Override
        public              SignedBuilder                   mergeFrom(                                          final            CodedInputStream                    stream,
                                                                                                final           ExtensionRegistryLite               extensionRegistry                                )

                                throws              IOException
        {

            SignedReading                                   parsedMessage = null;

            try
            {

                parsedMessage                 =                             SignedReading       .PARSER .parsePartialFrom(                                      stream,         extensionRegistry                                                           );

            }
            catch                               (       final               InvalidProtocolBufferException                                                                                  message                                                                             )
            {

                // Recovers the partial object the stream constructor attached, so fields read
                // before a malformed byte are still merged.
                parsedMessage                 =                             (           SignedReading                               )   message                                                                                         .
                                                                                                    getUnfinishedMessage(       );

                throw                                   message;
                
            }
            finally
            {

                // Runs before the method returns or the exception propagates; parsedMessage is
                // null only when the parser threw something other than
                // InvalidProtocolBufferException.
                if                              (       parsedMessage !=            null                                                                                                                                                                                            )
                {

                    mergeReading(                                                       parsedMessage                                                                               );

                }

            }

            return                                                                  this;

        }

        /**
         * other must be a SignedReading; a Reading or any other type throws ClassCastException at
         * the cast.
         */
        @Override
        public              SignedBuilder                   mergeFrom(                                          final           GeneratedMessageLite                other                                            )
        {

            mergeReading(                                                       (           SignedReading               )   other                                           );

            return                                                                  this;

        }

        /**
         * Same layout as the message's mask.
         */
        private             int                             bitField;

        // required uint64 timestamp = 1;                            
        private             long                            timestamp;

        // optional sint32 value = 2;                                
        private             int                             value;

        public              boolean                         hasTimestamp()
        {

            return                (                                                     this    .   bitField &          1                           )   ==      1;
         
        }

        /**
         * Records the timestamp and its presence; build succeeds only once this has been called,
         * directly or via mergeReading.
         */
        public              SignedBuilder                   setTimestamp(                       final           long                                timestamp                                                                                                )
        {

            this.       bitField              |=              1;

            this.       timestamp =                             timestamp;

            return                                                                  this                                                                                                                        ;

        }

        /**
         * Takes the plain int and sets bit 2 even for 0; ZigZag is applied only when the message
         * is written, so any int, including Integer.MIN_VALUE, is accepted.
         */
        public              SignedBuilder                   setValue(                           final           int                                 Value                                                                                                    )
        {

            this.       bitField              |=              2;

            this.       value =                                 Value;

            return                                                                  this                                                                                                                        ;
        }

        /**
         * Overwrites only the fields set in other: a builder with timestamp 5 and value -3, merged
         * with a message holding just value 4, ends with timestamp 5 and value 4.
         */
        public              SignedBuilder                   mergeReading(                       final           SignedReading                       other                                                                                            )
        {

            // Reference check against the shared default, which carries no fields and no unknown
            // bytes.
            if  (   other       ==          SignedReading       .getDefaultInstance(                                                                                                                                                                )   )
            {

                return                                                              this                                                                                                                            ;

            }

            if  (   other       .     hasTimestamp(                                                                                                                                                                   )   )
            {

                setTimestamp(                                                               other           .   getTimestamp(                                           ));

            }

            if  (   other       .     hasValue(                                                                                                                                                                       )   )
            {

                setValue(                                                                   other           .   getValue(                                               ));

            }

            // Appends other's unknown bytes after the builder's own, so repeated merges repeat
            // them.
            this.       setUnknownFields(                   this           .   getUnknownFields(                                               )
                                                                    .concat(                     other           .   unknownFields                                               ));

            return                                                              this;

        }

        /**
         * Takes a snapshot via buildPartial, then throws the library's uninitialized-message
         * exception when the timestamp is missing.
         */
        @Override
        public              SignedReading                   build()
        {

            var         result =                                                    buildPartial(                                                                                       );

            if                      ((                 ! result.isInitialized(                                                                                                                                                         )))
            {

        throw           newUninitializedMessageException(               result                                                                                                                          );

            }

            return                                                                  result;

        }

        /**
         * Builds the message from this builder and copies the fields and the two known bits.
         */
        @Override
        public              SignedReading                   buildPartial()
        {

            var         result =                                                    new SignedReading(          this                                                                                    );

            var         from_bitField =                                             this.           bitField;

            var         to_bitField =                                               0;

            if                      ((                      (       from_bitField &     1                       )   ==      1                                                                                                                     ))
            {

                to_bitField       |=                                                1;

            }

            result.     timestamp =                                                 this.           timestamp;

            if                      ((                      (       from_bitField &     2                       )   ==      2                                                                                                                         ))
            {

                to_bitField       |=                                                2;

            }

            // Fields are copied regardless of their bits; the mask written next decides what
            // counts as present.
            result.     value =                                                     this.           value;

            // Only bits 1 and 2 are carried, so the new message's has methods match the builder's
            // setters.
            result.     bitField =                                                  to_bitField;

            return                                                                  result;

        }

    } // END: public static final class SignedBuilder

} // End: Public   Final   Class   SignedReading
