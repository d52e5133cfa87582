/*
 * Immutable message carrying a required timestamp (field 1) and an optional offset (field 2),
 * built through its nested Builder. Bytes come in through PARSER and the stream constructor, which
 * loop over varint tags until end of input and stash any other field as raw bytes. writeTo writes
 * the present fields in field order and then those stashed bytes. Message and builder each track
 * presence in a bitmask (1 timestamp, 2 offset); build refuses a result whose timestamp is
 * missing.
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
public final class TokenRecord extends GeneratedMessageLite implements
        TokenRecordOrBuilder {
    /**
     * Bit 1 records that timestamp was present and bit 2 offset; a field is written only when its
     * bit is set, whatever its value.
     */
    private int presenceBits;
    /**
     * Parsing does not check the required timestamp; only build and isInitialized look at it.
     */
    public static Parser<TokenRecord> PARSER = new AbstractParser<TokenRecord>() {
        public TokenRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new TokenRecord(input, extensionRegistry);
        }
    };
    private static final TokenRecord DEFAULT_INSTANCE;

    static {
        // The shared empty instance has no presence bits, zero values and no unknown bytes, and
        // mergeRecord checks for it by identity.
        DEFAULT_INSTANCE = new TokenRecord(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final ByteString unknownFields;
    private long timestamp;
    private int offset;
    /**
     * isInitialized cache: -1 means not computed, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Size cache with -1 meaning not computed, valid because the fields stay fixed once
     * construction ends.
     */
    private int memoizedSerializedSize = -1;

    // Use TokenRecord.newBuilder() to construct.
    private TokenRecord(TokenRecord.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private TokenRecord(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static TokenRecord.Builder builderFrom(TokenRecord copy) {
        return newBuilder().mergeRecord(copy);
    }

    public static TokenRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void initFields() {
        timestamp = 0L;
        offset = 0;
    }

    public static TokenRecord.Builder newBuilder() {
        return TokenRecord.Builder.create();
    }

    private TokenRecord(CodedInputStream input,
                        ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Starting values are 0 and presence bits start clear, so fields missing from the input
        // report has* false and read 0.
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // End of input yields tag 0. Tag 8 = (1 << 3) | 0 is the timestamp varint and 16 =
                // (2 << 3) | 0 is the offset varint; anything else, including those fields with
                // another wire type, goes to default.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    default: {
                        // Unrecognized fields are re-encoded into the unknown buffer; a false
                        // return marks an end-group tag and stops the loop.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        presenceBits |= 1;
                        // A later occurrence of the same field replaces the earlier value.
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
            // Carrying the partial message lets Builder.mergeFrom keep what was parsed before the
            // failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other stream errors are turned into InvalidProtocolBufferException, with the partial
            // message attached.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // The flush has to come before toByteString to capture buffered bytes; because it
                // sits in finally, failed parses keep their unknown fields too.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOffset() {
        return offset;
    }

    public boolean hasTimestamp() {
        return ((presenceBits & 1) == 1);
    }

    public boolean hasOffset() {
        return ((presenceBits & 2) == 2);
    }

    public TokenRecord getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<TokenRecord> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((presenceBits & 1) == 1)) {
            // For example, timestamp 1000 needs 2 varint bytes plus 1 tag byte, 3 in total.
            size += CodedOutputStream.computeUInt64Size(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            // A negative offset is written as a 10-byte varint, so -1 costs 11 bytes including the
            // tag.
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

        // A missing offset is allowed; only the timestamp decides the result.
        if (!hasTimestamp()) {

            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public TokenRecord.Builder newBuilderForType() {
        return newBuilder();
    }

    public TokenRecord.Builder toBuilder() {
        return builderFrom(this);
    }

    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Populates the size cache before writing.
        getSerializedSize();
        if (((presenceBits & 1) == 1)) {
            output.writeUInt64(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            output.writeInt32(2, offset);
        }
        // Stashed unknown bytes follow the known fields unchanged.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Builder for {@link TokenRecord}.
     */
    public static final class Builder extends GeneratedMessageLite.Builder implements
            TokenRecordOrBuilder {
        /**
         * Bit 1 is set by setTimestamp and bit 2 by setOffset; only clearRecord removes them.
         */
        private int presenceBits;
        private long timestamp;
        private int offset;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private static TokenRecord.Builder create() {
            return new TokenRecord.Builder();
        }

        private void maybeForceBuilderInitialization() {
        }

        public TokenRecord.Builder setOffset(int value) {
            presenceBits |= 2;
            offset = value;
            return this;
        }

        public TokenRecord.Builder setTimestamp(long value) {
            presenceBits |= 1;
            timestamp = value;
            return this;
        }

        public TokenRecord.Builder mergeRecord(TokenRecord other) {
            // The empty instance holds nothing to merge, so it returns early.
            if (other == TokenRecord.getDefaultInstance()) return this;
            // A field present in other replaces the builder's value, and a field absent in other
            // leaves it as is.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasOffset()) {
                setOffset(other.getOffset());
            }
            // Unknown bytes are concatenated, the builder's first and then other's.
            setUnknownFields(
                    getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasTimestamp() {
            return ((presenceBits & 1) == 1);
        }

        public TokenRecord build() {
            // buildPartial never fails on a missing timestamp; this check does.
            TokenRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public TokenRecord buildPartial() {
            TokenRecord result = new TokenRecord(this);
            // Values are copied whether set or not, but each bit is copied only if set, so an
            // offset never set arrives as 0 with bit 2 off.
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

        public TokenRecord.Builder clearRecord() {
            // Drops inherited unknown fields, then zeroes each value and clears its bit.
            super.clear();
            timestamp = 0L;
            presenceBits = (presenceBits & ~1);
            offset = 0;
            presenceBits = (presenceBits & ~2);
            return this;
        }

        public TokenRecord.Builder clear() {
            clearRecord();
            return this;
        }

        public TokenRecord.Builder clone() {
            // Snapshots through buildPartial so builders lacking a timestamp can be cloned.
            return create().mergeRecord(buildPartial());
        }

        public TokenRecord getDefaultInstanceForType() {
            return TokenRecord.getDefaultInstance();
        }

        public final boolean isInitialized() {
            if (!hasTimestamp()) {

                return false;
            }
            return true;
        }

        public TokenRecord.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            TokenRecord parsedRecord = null;
            try {
                // Parsing into its own message and merging it means fields absent from the input
                // keep the builder's values.
                parsedRecord = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partial message from a failed parse is merged in finally before the
                // exception leaves.
                parsedRecord = (TokenRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedRecord != null) {
                    mergeRecord(parsedRecord);
                }
            }
            return this;
        }

        public TokenRecord.Builder mergeFrom(GeneratedMessageLite other) {
            // Passing any other message type fails this cast with ClassCastException.
            mergeRecord((TokenRecord) other);
            return this;
        }
    }
}
