/*
 * Immutable message holding a required timestamp (field 1) and optional offset and length (fields
 * 2 and 3), together with a Builder that assembles it. Parsing goes through PARSER into the stream
 * constructor, which reads varint tags until end of input and keeps unrecognized fields as raw
 * bytes. writeTo emits the present fields in field order, followed by those raw bytes. Presence is
 * tracked in a bitmask (1 timestamp, 2 offset, 4 length) in both the message and the builder, and
 * buildPartial carries it across. A message counts as initialized only when the timestamp is
 * present, and build enforces that.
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
 * Lite protobuf message with a required uint64 field 1 and optional int32 fields 2 and 3.
 */
public final class ReadingRecord extends GeneratedMessageLite implements
        ReadingRecordOrBuilder {
    /**
     * Bit 1 marks timestamp, bit 2 offset and bit 4 length. The has* methods, getSerializedSize
     * and writeTo consult only these bits, so a field flagged present with value 0 is still
     * written.
     */
    private int presenceBits;
    /**
     * Each call builds a new message through the stream constructor, and the missing-timestamp
     * rule is not checked here.
     */
    public static Parser<ReadingRecord> PARSER = new AbstractParser<ReadingRecord>() {
        public ReadingRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ReadingRecord(input, extensionRegistry);
        }
    };
    private static final ReadingRecord DEFAULT_INSTANCE;

    static {
        // Shared empty message with no presence bits, empty unknown fields and zeroed values, so
        // every has* method and isInitialized return false; mergeRecord compares against this
        // exact instance.
        DEFAULT_INSTANCE = new ReadingRecord(true);
        DEFAULT_INSTANCE.initFields();
    }

    private final ByteString unknownFields;
    private long timestamp;
    private int offset;
    private int length;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 0 means false and 1 means
     * true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cached byte size, where -1 means not computed; no shown method changes the fields once
     * construction has finished, so the cache stays valid.
     */
    private int memoizedSerializedSize = -1;

    // Use ReadingRecord.newBuilder() to construct.
    private ReadingRecord(ReadingRecord.Builder builder) {
        super(builder);
        // Unknown bytes gathered by the builder through mergeRecord are carried into the message.
        this.unknownFields = builder.getUnknownFields();
    }

    private ReadingRecord(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static ReadingRecord.Builder builderFrom(ReadingRecord copy) {
        return newBuilder().mergeRecord(copy);
    }

    public static ReadingRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void initFields() {
        timestamp = 0L;
        offset = 0;
        length = 0;
    }

    public static ReadingRecord.Builder newBuilder() {
        return ReadingRecord.Builder.create();
    }

    private ReadingRecord(CodedInputStream input,
                          ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Values are zeroed so absent fields read as 0; presence bits start at 0 from the field
        // default.
        initFields();
        // Unknown tags are re-encoded into this buffer so that writeTo can emit them unchanged.
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at end of input. A tag is (field << 3) | wireType, so 8, 16
                // and 24 are fields 1, 2 and 3 as varints; for example field 3 gives 3 << 3 | 0 =
                // 24. A known field number sent with another wire type falls to default and is
                // kept as unknown.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        break;
                    }
                    default: {
                        // parseUnknownField copies the field into the unknown buffer and returns
                        // false on an end-group tag, which ends this message.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        // A repeated field number overwrites the earlier value, so the last
                        // occurrence wins.
                        presenceBits |= 1;
                        timestamp = input.readUInt64();
                        break;
                    }
                    case 16: {
                        presenceBits |= 2;
                        offset = input.readInt32();
                        break;
                    }
                    case 24: {
                        presenceBits |= 4;
                        length = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly read message lets Builder.mergeFrom keep the fields read before
            // the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are rewrapped so callers only see InvalidProtocolBufferException,
            // still carrying the partial message.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // The flush must come before toByteString or buffered unknown bytes would be lost;
                // running in finally gives a failed parse its unknown fields too.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    public int getLength() {
        return length;
    }

    public int getOffset() {
        return offset;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasLength() {
        return ((presenceBits & 4) == 4);
    }

    public boolean hasOffset() {
        return ((presenceBits & 2) == 2);
    }

    public boolean hasTimestamp() {
        return ((presenceBits & 1) == 1);
    }

    public ReadingRecord getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public Parser<ReadingRecord> getParserForType() {
        return PARSER;
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((presenceBits & 1) == 1)) {
            // The size counts the tag plus the varint: timestamp 300 takes 1 tag byte and 2 value
            // bytes, 3 in total.
            size += CodedOutputStream.computeUInt64Size(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            // A negative int32 is sign-extended to 64 bits, so offset -1 costs 1 tag byte plus 10
            // value bytes, 11 in total.
            size += CodedOutputStream.computeInt32Size(2, offset);
        }
        if (((presenceBits & 4) == 4)) {
            size += CodedOutputStream.computeInt32Size(3, length);
        }
        // Unknown bytes are counted as stored because writeTo writes them raw.
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Only the timestamp is required; offset and length may be absent.
        if (!hasTimestamp()) {

            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public ReadingRecord.Builder newBuilderForType() {
        return newBuilder();
    }

    public ReadingRecord.Builder toBuilder() {
        return builderFrom(this);
    }

    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the size cache before any bytes are written.
        getSerializedSize();
        if (((presenceBits & 1) == 1)) {
            output.writeUInt64(1, timestamp);
        }
        if (((presenceBits & 2) == 2)) {
            output.writeInt32(2, offset);
        }
        if (((presenceBits & 4) == 4)) {
            output.writeInt32(3, length);
        }
        // Unknown fields go last, after fields 1 to 3, in the order they were read.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Builder for {@link ReadingRecord}.
     */
    public static final class Builder extends GeneratedMessageLite.Builder implements
            ReadingRecordOrBuilder {
        /**
         * Uses the same bit layout as the message: 1 timestamp, 2 offset, 4 length.
         */
        private int presenceBits;
        private long timestamp;
        private int offset;
        private int length;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private static ReadingRecord.Builder create() {
            return new ReadingRecord.Builder();
        }

        private void maybeForceBuilderInitialization() {
        }

        public ReadingRecord.Builder setLength(int value) {
            presenceBits |= 4;
            length = value;
            return this;
        }

        public ReadingRecord.Builder setTimestamp(long value) {
            presenceBits |= 1;
            timestamp = value;
            return this;
        }

        public ReadingRecord.Builder mergeRecord(ReadingRecord other) {
            // The shared empty instance has no present fields and no unknown bytes, so merging it
            // would change nothing.
            if (other == ReadingRecord.getDefaultInstance()) return this;
            // Only present fields overwrite; a field absent in other leaves the builder's value
            // and bit as they were.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasOffset()) {
                setOffset(other.getOffset());
            }
            if (other.hasLength()) {
                setLength(other.getLength());
            }
            // Unknown bytes accumulate in merge order: merging two records with 5 unknown bytes
            // each leaves 10.
            setUnknownFields(
                    getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public ReadingRecord.Builder setOffset(int value) {
            presenceBits |= 2;
            offset = value;
            return this;
        }

        public boolean hasTimestamp() {
            return ((presenceBits & 1) == 1);
        }

        public ReadingRecord build() {
            // buildPartial accepts a missing timestamp; this check turns that case into an
            // exception.
            ReadingRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public ReadingRecord buildPartial() {
            ReadingRecord result = new ReadingRecord(this);
            // Values are copied unconditionally but bits are copied one at a time, so a cleared
            // field reaches the message as 0 with its bit off.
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
            if (((from_bitField0_ & 4) == 4)) {
                to_bitField0_ |= 4;
            }
            result.length = length;
            result.presenceBits = to_bitField0_;
            return result;
        }

        public ReadingRecord.Builder clearRecord() {
            // Resets the inherited unknown fields, then zeroes each value and drops its bit.
            super.clear();
            timestamp = 0L;
            presenceBits = (presenceBits & ~1);
            offset = 0;
            presenceBits = (presenceBits & ~2);
            length = 0;
            presenceBits = (presenceBits & ~4);
            return this;
        }

        public ReadingRecord.Builder clear() {
            clearRecord();
            return this;
        }

        public ReadingRecord.Builder clone() {
            // The snapshot is taken with buildPartial rather than build, so cloning works even
            // without a timestamp.
            return create().mergeRecord(buildPartial());
        }

        public ReadingRecord getDefaultInstanceForType() {
            return ReadingRecord.getDefaultInstance();
        }

        public final boolean isInitialized() {
            if (!hasTimestamp()) {

                return false;
            }
            return true;
        }

        public ReadingRecord.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ReadingRecord parsedRecord = null;
            try {
                // The input is parsed into a separate message and then merged, so fields absent
                // from the input keep their builder values.
                parsedRecord = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure, the fields read so far are still merged in finally before the
                // exception propagates.
                parsedRecord = (ReadingRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedRecord != null) {
                    mergeRecord(parsedRecord);
                }
            }
            return this;
        }

        public ReadingRecord.Builder mergeFrom(GeneratedMessageLite other) {
            // Any other message type fails this cast with ClassCastException.
            mergeRecord((ReadingRecord) other);
            return this;
        }
    }
}
