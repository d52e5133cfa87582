/*
 * Defines an immutable protobuf-lite message with a required uint64 timestamp as field 1 and an
 * optional int32 count as field 2, plus a Builder that assembles it. Data enters in one of two
 * ways: PARSER runs the stream constructor, or the Builder's buildPartial copies its own values
 * and presence bits into a new instance. bitField0_ records which fields are present, and
 * isInitialized, getSerializedSize and writeTo all read it, caching results in the memoized
 * fields. Fields the parser does not recognise are kept as raw bytes and written back after the
 * known ones.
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
 * Rear differential oil temperature sample (DataType REAR_DIFFERENTIAL_OIL, archive marker 12)
 * held in count. Field 1, the timestamp in microseconds, is required.
 */
public final class CountRecord extends GeneratedMessageLite {
    /**
     * Returns the message without checking that the timestamp is present, so callers that need
     * that check use isInitialized or the library's non-partial parse methods.
     */
    public static Parser<CountRecord> PARSER = new AbstractParser<CountRecord>() {
        public CountRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new CountRecord(input, extensionRegistry);
        }
    };
    /**
     * Shared empty instance with both presence bits clear, so hasTimestamp and isInitialized both
     * report false for it.
     */
    private static final CountRecord defaultInstance;

    static {
        // The noInit constructor only sets unknownFields to empty; initFields then zeroes the two
        // values.
        defaultInstance = new CountRecord(true);
        defaultInstance.initFields();
    }

    /**
     * Raw bytes of every field the parser did not recognise, in arrival order; each constructor
     * assigns it exactly once.
     */
    private final ByteString unknownFields;
    /**
     * Bit 1 marks the timestamp as set and bit 2 marks the count; getters return the stored value
     * either way, so a count that was never set and a count set to 0 differ only here.
     */
    private int bitField0_;
    private long timestamp_;
    private int count_;
    /**
     * Tri-state cache: -1 means not checked yet, 0 means the timestamp is missing, 1 means valid.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private CountRecord(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Zeroes the values before reading, so fields absent from the input read back as 0.
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // A tag is fieldNumber*8 + wireType: field 1 as a varint gives 8, field 2 as a
                // varint gives 16, and 0 signals end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Copies the unrecognised field into the unknown-field buffer; a false
                        // return, which comes from an end-group tag, also ends this message.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        // If the tag appears twice, the later value overwrites the earlier one, so
                        // the last occurrence wins.
                        bitField0_ |= 1;
                        // Reads an unsigned 64-bit value into a signed long, so values above
                        // Long.MAX_VALUE come back negative.
                        timestamp_ = input.readUInt64();
                        break;
                    }
                    case 16: {
                        bitField0_ |= 2;
                        count_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this half-built message so Builder.mergeFrom can keep the fields read
            // before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Wraps any other I/O failure in the same exception type, carrying the partial message
            // as well.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                // Runs even when parsing throws, so the final field is always assigned and a
                // partial message still holds the bytes collected so far.
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * Used by buildPartial, which copies the values and presence bits itself after this
     * constructor takes the builder's unknown fields.
     */
    private CountRecord(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private CountRecord(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static CountRecord getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        timestamp_ = 0L;
        count_ = 0;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static Builder newBuilder(CountRecord prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public boolean hasTimestamp() {
        return (bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return timestamp_;
    }

    public boolean hasCount() {
        return (bitField0_ & 2) == 2;
    }

    public int getCount() {
        return count_;
    }

    @Override
    public CountRecord getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<CountRecord> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // The cache holds because no shown code changes the fields after buildPartial returns.
        if (size != -1) return size;

        size = 0;
        if ((bitField0_ & 1) == 1) {
            // Example: a timestamp of 1 costs 2 bytes, one for the tag and one for the value; a
            // value near 2^50 needs 8 varint bytes plus the tag, 9 in all.
            size += CodedOutputStream.computeUInt64Size(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            // Negative counts are sign-extended to 64 bits, so -1 takes 10 value bytes plus the
            // tag, while 300 takes 2 plus the tag.
            size += CodedOutputStream.computeInt32Size(2, count_);
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The timestamp is the only required field; a missing count does not fail this check.
        if (!hasTimestamp()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the size cache; the bytes written below do not depend on it.
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
            output.writeUInt64(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            output.writeInt32(2, count_);
        }
        // Unknown fields go out last and unchanged, so a parse-then-write round trip keeps data
        // this class does not read.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Keeps its own copy of the values and presence bits; nothing reaches a message until
     * buildPartial or build copies them.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<CountRecord, Builder> {
        private int bitField0_;
        private long timestamp_;
        private int count_;

        private Builder() {
        }

        private static Builder create() {
            return new Builder();
        }

        public Builder setTimestamp(long value) {
            bitField0_ |= 1;
            timestamp_ = value;
            return this;
        }

        public Builder setCount(int value) {
            bitField0_ |= 2;
            count_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        @Override
        public Builder clear() {
            super.clear();
            timestamp_ = 0L;
            count_ = 0;
            bitField0_ = 0;
            return this;
        }

        @Override
        public Builder clone() {
            // Round-trips through buildPartial, so values, presence bits and unknown bytes all
            // carry over in one step.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public CountRecord getDefaultInstanceForType() {
            return CountRecord.getDefaultInstance();
        }

        @Override
        public CountRecord build() {
            CountRecord result = buildPartial();
            // Throws when the timestamp was never set; buildPartial would return such a message
            // anyway.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public CountRecord buildPartial() {
            // Copies primitive values, so later setter calls on this builder leave the returned
            // message unchanged and the builder can be reused.
            CountRecord result = new CountRecord(this);
            result.timestamp_ = timestamp_;
            result.count_ = count_;
            result.bitField0_ = bitField0_;
            return result;
        }

        @Override
        public Builder mergeFrom(CountRecord other) {
            // Compares identity, not equality, so a separately built empty message still goes
            // through the merge below.
            if (other == CountRecord.getDefaultInstance()) return this;
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasCount()) {
                setCount(other.getCount());
            }
            // Appends rather than replaces, so merging two messages keeps both sets of unknown
            // bytes.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Repeats the message's check without caching, because builder fields can still
            // change.
            if (!hasTimestamp()) {
                return false;
            }
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            CountRecord parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Takes the partial message carried on the exception; the finally block merges it,
                // so the builder keeps what was read before the failure, and the exception still
                // propagates.
                parsedMessage = (CountRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                // Null when neither a finished nor a partial message came back, and then nothing
                // is merged.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }
}
