/*
 * Holds an immutable protobuf-lite record with two fields and converts it to and from the wire
 * format: an unsigned 64-bit value as field 1, which must be present for build() to succeed, and a
 * signed 32-bit value as field 2. The parsing constructor reads tags until the input ends and
 * keeps fields it does not know as raw bytes, which writeTo appends back. CountRecordBuilder
 * collects values along with presence bits, and build() copies them into a new record. Presence
 * lives in bitField0, so has-methods, size computation and writing consider only fields that were
 * set.
 */
package app.telemetry;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.ObjectStreamException;

public final class CountRecord2 extends GeneratedMessageLite
        implements CountRecordOrBuilder2 {
    /**
     * Every parse runs the parsing constructor; on malformed input the thrown exception carries
     * the partly filled record.
     */
    public static Parser<CountRecord2> PARSER = new AbstractParser<CountRecord2>() {
        public CountRecord2 parsePartialFrom(CodedInputStream input,
                                             ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CountRecord2(input, extensionRegistry);
        }
    };
    /**
     * Shared empty record with no presence bits, zero values and no unknown bytes; mergeFromRecord
     * skips it by identity.
     */
    private static final CountRecord2 defaultInstance;

    static {
        defaultInstance = new CountRecord2(true);
        defaultInstance.initFields();
    }

    /**
     * Raw bytes of input fields whose tags are neither 8 nor 16, kept so writeTo can emit them
     * again unchanged.
     */
    private final ByteString unknownFields;
    /**
     * Bit 0x1 marks longValue_ as set and bit 0x2 marks intValue_; size and write code ignore a
     * value whose bit is clear.
     */
    private int bitField0;
    private long longValue_;
    private int intValue_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet checked, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * -1 means not yet computed; fields are filled before the record is handed out, so the first
     * computed size is reused.
     */
    private int memoizedSerializedSize = -1;

    private CountRecord2(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starts from zero values, so a field absent from the input reads as 0 with its presence
        // bit clear.
        initFields();
        ByteString.Output unknownFieldsOutput =
                ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput =
                CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number shifted left by 3, with the wire type in the low bits;
                // readTag returns 0 at the end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Switch cases match by value, so placing default first does not shadow tags 8
                    // and 16. Other tags are copied into the unknown-field stream, and a false
                    // result, as for an end-group tag, stops reading.
                    default: {
                        if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tag 8 is field 1 with the varint wire type (1 << 3 | 0); if field 1 appears
                    // twice, the later value overwrites the earlier one.
                    case 8: {
                        bitField0 |= 0x00000001;
                        longValue_ = input.readUInt64();
                        break;
                    }
                    // Tag 16 is field 2 as a varint (2 << 3 | 0); a negative int32 arrives as a
                    // 10-byte sign-extended varint.
                    case 16: {
                        bitField0 |= 0x00000002;
                        intValue_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this partly parsed record lets mergeFromStream keep the fields that were
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O errors are rewrapped so callers of the parser see a single exception type
            // that still carries the partial record.
            throw new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so the final unknownFields is assigned on every
            // exit path, even if flushing fails.
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * Used by buildPartial, which copies the field values and presence bits in after this
     * constructor returns.
     */
    private CountRecord2(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance, whose fields initFields zeroes in the static block.
     */
    private CountRecord2(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    /**
     * Copies only the fields whose presence bit is set, plus the unknown bytes, giving a builder
     * that edits a copy.
     */
    public static CountRecordBuilder newBuilderFrom(CountRecord2 prototype) {
        CountRecordBuilder builder = newBuilder();
        builder.mergeFromRecord(prototype);
        return builder;
    }

    public static CountRecord2 getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        longValue_ = 0L;
        intValue_ = 0;
    }

    public static CountRecordBuilder newBuilder() {
        return CountRecordBuilder.create();
    }

    public long getLongValue() {
        return longValue_;
    }

    public int getIntValue() {
        return intValue_;
    }

    /**
     * getLongValue returns 0 both when field 1 is unset and when it is set to 0, so this bit is
     * the only way to tell the two apart.
     */
    public boolean hasLongValue() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    public boolean hasIntValue() {
        return ((bitField0 & 0x00000002) == 0x00000002);
    }

    @Override
    public CountRecord2 getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<CountRecord2> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // Example: longValue_ 300 and intValue_ -1, both set, give 1 tag byte plus a 2-byte varint
        // for field 1 and 1 tag byte plus 10 bytes for field 2, 14 bytes before unknown bytes are
        // added.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeUInt64Size(1, longValue_);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeInt32Size(2, intValue_);
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized() {
        // The record is incomplete only when field 1 is missing; the answer is cached because the
        // record does not change.
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        if (!hasLongValue()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public CountRecordBuilder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public CountRecordBuilder toBuilder() {
        return newBuilderFrom(this);
    }

    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
        return super.writeReplace();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches the size before writing; the writes below do not read it.
        getSerializedSize();
        // Fields are written in ascending field number, then the retained unknown bytes, matching
        // what getSerializedSize counts.
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            output.writeUInt64(1, longValue_);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            output.writeInt32(2, intValue_);
        }
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable counterpart with its own presence bits and values, which buildPartial copies into a
     * fresh record.
     */
    public static final class CountRecordBuilder extends GeneratedMessageLite.Builder
            implements CountRecordOrBuilder2 {
        private int bitField0;
        private long longValue_;
        private int intValue_;

        private CountRecordBuilder() {
            maybeForceBuilderInitialization();
        }

        private static CountRecordBuilder create() {
            return new CountRecordBuilder();
        }

        private void maybeForceBuilderInitialization() {
        }

        public CountRecordBuilder setIntValue(int value) {
            bitField0 |= 0x00000002;
            intValue_ = value;

            return this;
        }

        public CountRecordBuilder setLongValue(long value) {
            bitField0 |= 0x00000001;
            longValue_ = value;

            return this;
        }

        public CountRecordBuilder mergeFromRecord(CountRecord2 other) {
            // The default instance has nothing set, so merging it would change nothing.
            if (other == CountRecord2.getDefaultInstance()) return this;
            // Only fields that are set in other overwrite this builder, and unset ones leave the
            // current values; unknown bytes are appended after the builder's own.
            if (other.hasLongValue()) {
                setLongValue(other.getLongValue());
            }
            if (other.hasIntValue()) {
                setIntValue(other.getIntValue());
            }
            setUnknownFields(
                    getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasLongValue() {
            return ((bitField0 & 0x00000001) == 0x00000001);
        }

        @Override
        public CountRecord2 build() {
            // Throws the library's uninitialized-message exception when field 1 was never set, for
            // example on a builder given only setIntValue(5).
            CountRecord2 result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public CountRecord2 buildPartial() {
            // Values are copied whether or not their bit is set, and only the bits decide
            // presence; an unset field's value is 0 here.
            CountRecord2 result = new CountRecord2(this);
            int from_bitField0_ = bitField0;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.longValue_ = longValue_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                to_bitField0_ |= 0x00000002;
            }
            result.intValue_ = intValue_;
            result.bitField0 = to_bitField0_;
            return result;
        }

        public CountRecordBuilder clearFields() {
            // super.clear() reaches the base class method, not the clear() override below, so this
            // call does not recurse.
            super.clear();
            longValue_ = 0L;
            bitField0 = (bitField0 & ~0x00000001);
            intValue_ = 0;
            bitField0 = (bitField0 & ~0x00000002);
            return this;
        }

        @Override
        public GeneratedMessageLite.Builder clear() {
            return clearFields();
        }

        @Override
        public CountRecordBuilder clone() {
            // Copies through a partial record, so it works even when field 1 is unset, and only
            // set fields and unknown bytes carry over.
            return create().mergeFromRecord(buildPartial());
        }

        @Override
        public CountRecord2 getDefaultInstanceForType() {
            return CountRecord2.getDefaultInstance();
        }

        @Override
        public final boolean isInitialized() {
            // Same rule as the record's isInitialized, checked on the builder's own bits without
            // caching.
            if (!hasLongValue()) {
                return false;
            }
            return true;
        }

        public CountRecordBuilder mergeFromStream(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            CountRecord2 parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse failure, the partly read record is recovered from the exception; the
                // finally block merges it before the exception propagates, so the builder keeps
                // the fields read so far.
                parsedMessage = (CountRecord2) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFromRecord(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public AbstractMessageLite.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return mergeFromStream(input, extensionRegistry);
        }

        @Override
        public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
            // The cast throws ClassCastException unless other is a CountRecord2.
            return mergeFromRecord((CountRecord2) other);
        }
    }
}
