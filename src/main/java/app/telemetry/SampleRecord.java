/*
 * Immutable message holding a required timestamp (field 1) and an optional offset (field 2), with
 * a Builder that assembles it. PARSER hands the input to the stream constructor, which reads
 * varint tags until end of input and keeps any other field as raw bytes. writeTo emits the present
 * fields in field order and then those raw bytes. Presence is tracked in a bitmask (1 timestamp, 2
 * offset) in both the message and the builder, and the message counts as initialized only when the
 * timestamp is present.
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
import java.io.ObjectStreamException;

/**
 * Lite protobuf message with a required uint64 field 1 and an optional int32 field 2.
 */
public final class SampleRecord extends GeneratedMessageLite implements
        SampleRecordOrBuilder {
    /**
     * Bit 1 marks timestamp and bit 2 offset; serialization and the has* methods read only these
     * bits, not the values.
     */
    private int presenceBits;
    /**
     * Returns the message without checking the required timestamp.
     */
    public static Parser<SampleRecord> PARSER = new AbstractParser<SampleRecord>() {
        public SampleRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SampleRecord(input, extensionRegistry);
        }
    };
    private static final SampleRecord DEFAULT_INSTANCE;

    static {
        // Empty shared instance with no bits set and no unknown bytes; every has* method and
        // isInitialized return false for it.
        DEFAULT_INSTANCE = new SampleRecord(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final ByteString unknownFields;
    private long timestamp;
    private int offset;
    /**
     * Cached result of isInitialized: -1 means unknown, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cached size with -1 meaning unknown; the fields are not changed after construction, so the
     * cached value stays correct.
     */
    private int memoizedSerializedSize = -1;

    // Use SampleRecord.newBuilder() to construct.
    private SampleRecord(SampleRecord.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private SampleRecord(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static SampleRecord.Builder builderFrom(SampleRecord copy) {
        return newBuilder().mergeRecord(copy);
    }

    public static SampleRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void initFields() {
        timestamp = 0L;
        offset = 0;
    }

    public static SampleRecord.Builder newBuilder() {
        return SampleRecord.Builder.create();
    }

    private SampleRecord(CodedInputStream input,
                         ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Absent fields read as 0 because values are reset here and bits start at 0.
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input. Tag 8 is field 1 and tag 16 is field 2, both
                // as varints (field << 3 | 0); field 2 with another wire type goes to default.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    default: {
                        // Keeps the unrecognized field as bytes; false means an end-group tag,
                        // which ends the message.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        presenceBits |= 1;
                        // If field 1 appears twice, the second value replaces the first.
                        timestamp = input.readUInt64();
                        break;
                    }
                    case 16: {
                        presenceBits |= 2;
                        offset = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partial message rides on the exception so Builder.mergeFrom can still merge what
            // was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other IOException becomes an InvalidProtocolBufferException with the same
            // partial message attached.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // Flushing before toByteString keeps buffered unknown bytes, and doing it in
                // finally covers failed parses as well.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    public int getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasOffset() {
        return ((presenceBits & 2) == 2);
    }

    public boolean hasTimestamp() {
        return ((presenceBits & 1) == 1);
    }

    public SampleRecord getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<SampleRecord> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((presenceBits & 1) == 1)) {
            // Timestamp 1 encodes in 2 bytes (tag plus one varint byte), while 128 needs 3.
            size += CodedOutputStream.computeUInt64Size(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            // A negative offset is sign-extended, so -5 takes 11 bytes: 1 for the tag and 10 for
            // the value.
            size += CodedOutputStream.computeInt32Size(2, offset);
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Offset is optional, so only a missing timestamp makes the message uninitialized.
        if (!hasTimestamp()) {

            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public SampleRecord.Builder newBuilderForType() {
        return newBuilder();
    }

    public SampleRecord.Builder toBuilder() {
        return builderFrom(this);
    }

    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Ensures the size cache is filled before output starts.
        getSerializedSize();
        if (((presenceBits & 1) == 1)) {
            output.writeUInt64(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            output.writeInt32(2, offset);
        }
        // Unknown bytes are written last, exactly as kept during parsing.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Builder for {@link SampleRecord}.
     */
    public static final class Builder extends GeneratedMessageLite.Builder implements
            SampleRecordOrBuilder {
        /**
         * Bit 1 means the timestamp was set and bit 2 the offset.
         */
        private int presenceBits;
        private long timestamp;
        private int offset;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private static SampleRecord.Builder create() {
            return new SampleRecord.Builder();
        }

        private void maybeForceBuilderInitialization() {
        }

        public SampleRecord.Builder setOffset(int value) {
            presenceBits |= 2;
            offset = value;
            return this;
        }

        public SampleRecord.Builder setTimestamp(long value) {
            presenceBits |= 1;
            timestamp = value;
            return this;
        }

        public SampleRecord.Builder mergeRecord(SampleRecord other) {
            // Merging the shared empty instance is skipped because it carries no fields or unknown
            // bytes.
            if (other == SampleRecord.getDefaultInstance()) return this;
            // Each present field in other overwrites the builder's value; absent ones leave it
            // unchanged.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasOffset()) {
                setOffset(other.getOffset());
            }
            // The other record's unknown bytes are appended after the builder's own, never
            // replacing them.
            setUnknownFields(
                    getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasTimestamp() {
            return ((presenceBits & 1) == 1);
        }

        public SampleRecord build() {
            // The timestamp check happens here, after buildPartial, which does not enforce it.
            SampleRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public SampleRecord buildPartial() {
            SampleRecord result = new SampleRecord(this);
            // Both values are always copied, while each presence bit is carried over separately,
            // so an unset offset arrives as 0 with bit 2 off.
            int from_bitField0_ = presenceBits;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 1) == 1)) {
                to_bitField0_ |= 1;
            }
            result.timestamp = timestamp;
            if (((from_bitField0_ & 2) == 2)) {
                to_bitField0_ |= 2;
            }
            result.offset = offset;
            result.presenceBits = to_bitField0_;
            return result;
        }

        public SampleRecord.Builder clearRecord() {
            // Clears inherited unknown fields, then zeroes both values and their bits.
            super.clear();
            timestamp = 0L;
            presenceBits = (presenceBits & ~1);
            offset = 0;
            presenceBits = (presenceBits & ~2);
            return this;
        }

        public SampleRecord.Builder clear() {
            clearRecord();
            return this;
        }

        public SampleRecord.Builder clone() {
            // Uses buildPartial so a builder without a timestamp can still be cloned.
            return create().mergeRecord(buildPartial());
        }

        public SampleRecord getDefaultInstanceForType() {
            return SampleRecord.getDefaultInstance();
        }

        public final boolean isInitialized() {
            if (!hasTimestamp()) {

                return false;
            }
            return true;
        }

        public SampleRecord.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            SampleRecord parsedRecord = null;
            try {
                // Parsing into a separate message and merging it means fields missing from the
                // input keep their current builder values.
                parsedRecord = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // If parsing fails, the partial message is still merged in finally before the
                // exception is rethrown.
                parsedRecord = (SampleRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedRecord != null) {
                    mergeRecord(parsedRecord);
                }
            }
            return this;
        }

        public SampleRecord.Builder mergeFrom(GeneratedMessageLite other) {
            // A message of another type fails this cast with ClassCastException.
            mergeRecord((SampleRecord) other);
            return this;
        }
    }
}
