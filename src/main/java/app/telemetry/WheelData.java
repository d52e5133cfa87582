/*
 * Holds an immutable protobuf-lite message with a required unsigned 64-bit timestamp in field 1
 * and eight optional int32 fields numbered 2 through 9. Field n has wire tag n << 3 (varint wire
 * type 0) and presence bit 1 << (n - 1); the parse switch, getSerializedSize, writeTo and the
 * builder's mergeFrom all depend on that mapping. Messages come from PARSER, which runs the
 * streaming constructor, or from Builder.buildPartial, which copies the builder's values and bits
 * into a fresh instance. Unknown wire fields are kept as raw bytes and appended after the known
 * fields on output.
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
 * Wheel sample (DataType WHEEL, archive marker 19): rotation counters and direction of the four
 * wheels. Field 1, the timestamp in microseconds, is required.
 */
public final class WheelData extends GeneratedMessageLite {
    /**
     * parsePartialFrom accepts input without field 1. The inherited AbstractParser.parseFrom
     * methods reject such a message afterwards through isInitialized.
     */
    public static Parser<WheelData> PARSER = new AbstractParser<WheelData>() {
        public WheelData parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new WheelData(input, extensionRegistry);
        }
    };
    /**
     * Instance with bitField0_ equal to 0, so every has-method returns false and isInitialized
     * returns false. Builder.mergeFrom compares against it by identity.
     */
    private static final WheelData defaultInstance;

    static {
        defaultInstance = new WheelData(true);
        defaultInstance.initFields();
    }

    /**
     * Bytes of unrecognized fields, kept through parsing and merging and written back by writeTo.
     */
    private final ByteString unknownFields;
    /**
     * One bit per field: timestamp is 1, whlRotatCntFr is 2, whlRotatCntFl is 4 and so on, up to
     * whlDirActlRl at 256. Only fields whose bit is set are serialized or merged.
     */
    private int bitField0_;
    private long timestamp_;
    private int whlRotatCntFr_;
    private int whlRotatCntFl_;
    private int whlRotatCntRr_;
    private int whlRotatCntRl_;
    private int whlDirActlRr_;
    private int whlDirActlFl_;
    private int whlDirActlFr_;
    private int whlDirActlRl_;
    /**
     * -1 means unchecked, 0 means the timestamp is missing, and 1 means valid.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cached total byte size, -1 until first computed.
     */
    private int memoizedSerializedSize = -1;

    private WheelData(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Zeroes every field so that fields missing from the input read as 0.
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        // Unknown fields are written through this stream into the buffer. Its bytes become
        // unknownFields in the finally block, even after an error.
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which stops the loop. A tag is (field
                // number << 3) | wire type.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Unmatched tags are stored as unknown fields, including a known field number
                    // sent with a non-varint wire type. parseUnknownField returns false on an
                    // end-group tag, which ends parsing.
                    default: {
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        bitField0_ |= 1;
                        timestamp_ = input.readUInt64();
                        break;
                    }
                    // Tag 16 is field 2 with wire type 0. Each later case adds 8 to the tag and
                    // doubles the bit, so field 9 is tag 72 with bit 256.
                    case 16: {
                        bitField0_ |= 2;
                        // A repeated occurrence of any field overwrites the earlier value.
                        whlRotatCntFr_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        bitField0_ |= 4;
                        whlRotatCntFl_ = input.readInt32();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 8;
                        whlRotatCntRr_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        bitField0_ |= 16;
                        whlRotatCntRl_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        bitField0_ |= 32;
                        whlDirActlRr_ = input.readInt32();
                        break;
                    }
                    case 56: {
                        bitField0_ |= 64;
                        whlDirActlFl_ = input.readInt32();
                        break;
                    }
                    case 64: {
                        bitField0_ |= 128;
                        whlDirActlFr_ = input.readInt32();
                        break;
                    }
                    case 72: {
                        bitField0_ |= 256;
                        whlDirActlRl_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partially read message so Builder.mergeFrom can still merge the fields
            // read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped in the protobuf exception type so callers see one
            // exception type, again carrying the partial message.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                // In a nested finally so the final field is always assigned, even if flush throws.
                unknownFields = unknownFieldsOutput.toByteString();
            }
            // This message declares no extensions, so the call has nothing to freeze here beyond
            // the base class's own state.
            makeExtensionsImmutable();
        }
    }

    /**
     * Used only by Builder.buildPartial, which assigns the fields and bits right after. Unknown
     * fields are taken from the builder.
     */
    private WheelData(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Leaves everything at Java defaults. Only the static initializer uses it, to make the default
     * instance.
     */
    private WheelData(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static WheelData getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        timestamp_ = 0L;
        whlRotatCntFr_ = 0;
        whlRotatCntFl_ = 0;
        whlRotatCntRr_ = 0;
        whlRotatCntRl_ = 0;
        whlDirActlRr_ = 0;
        whlDirActlFl_ = 0;
        whlDirActlFr_ = 0;
        whlDirActlRl_ = 0;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static Builder newBuilder(WheelData prototype) {
        // The result carries only the fields prototype has set, plus its unknown fields.
        return newBuilder().mergeFrom(prototype);
    }

    public boolean hasTimestamp() {
        return (bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return timestamp_;
    }

    /**
     * Each has-method tests the bit for its field number; whlRotatCntFr is field 2, so its bit is
     * 1 << 1 = 2.
     */
    public boolean hasWhlRotatCntFr() {
        return (bitField0_ & 2) == 2;
    }

    public int getWhlRotatCntFr() {
        return whlRotatCntFr_;
    }

    public boolean hasWhlRotatCntFl() {
        return (bitField0_ & 4) == 4;
    }

    public int getWhlRotatCntFl() {
        return whlRotatCntFl_;
    }

    public boolean hasWhlRotatCntRr() {
        return (bitField0_ & 8) == 8;
    }

    public int getWhlRotatCntRr() {
        return whlRotatCntRr_;
    }

    public boolean hasWhlRotatCntRl() {
        return (bitField0_ & 16) == 16;
    }

    public int getWhlRotatCntRl() {
        return whlRotatCntRl_;
    }

    public boolean hasWhlDirActlRr() {
        return (bitField0_ & 32) == 32;
    }

    public int getWhlDirActlRr() {
        return whlDirActlRr_;
    }

    public boolean hasWhlDirActlFl() {
        return (bitField0_ & 64) == 64;
    }

    public int getWhlDirActlFl() {
        return whlDirActlFl_;
    }

    public boolean hasWhlDirActlFr() {
        return (bitField0_ & 128) == 128;
    }

    public int getWhlDirActlFr() {
        return whlDirActlFr_;
    }

    /**
     * Field 9, bit 1 << 8 = 256, the highest bit in use.
     */
    public boolean hasWhlDirActlRl() {
        return (bitField0_ & 256) == 256;
    }

    public int getWhlDirActlRl() {
        return whlDirActlRl_;
    }

    @Override
    public WheelData getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<WheelData> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // Safe to cache because nothing mutates the fields after the message is built or parsed.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // Sums a one-byte tag plus a varint per present field. A timestamp of 1000 costs 1 + 2 = 3
        // bytes and whlRotatCntFr of 7 costs 1 + 1 = 2. A negative int32 such as -1 is
        // sign-extended to 64 bits and costs 1 + 10 = 11 bytes, so eight negative optional fields
        // alone take 88 bytes.
        size = 0;
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt64Size(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, whlRotatCntFr_);
        }
        if ((bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeInt32Size(3, whlRotatCntFl_);
        }
        if ((bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt32Size(4, whlRotatCntRr_);
        }
        if ((bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt32Size(5, whlRotatCntRl_);
        }
        if ((bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeInt32Size(6, whlDirActlRr_);
        }
        if ((bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeInt32Size(7, whlDirActlFl_);
        }
        if ((bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeInt32Size(8, whlDirActlFr_);
        }
        if ((bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeInt32Size(9, whlDirActlRl_);
        }
        // Unknown bytes are counted as stored, since writeTo emits them unchanged.
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // The timestamp is the only required field. Any mix of the other eight, including none, is
        // accepted.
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
        // Computes and caches the size first, so a caller that sizes a buffer afterwards gets the
        // memoized value.
        getSerializedSize();
        // Writes fields in ascending field number order, with each bit test matching the one used
        // for sizing, so the byte count equals getSerializedSize.
        if ((bitField0_ & 1) == 1) {
            output.writeUInt64(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            output.writeInt32(2, whlRotatCntFr_);
        }
        if ((bitField0_ & 4) == 4) {
            output.writeInt32(3, whlRotatCntFl_);
        }
        if ((bitField0_ & 8) == 8) {
            output.writeInt32(4, whlRotatCntRr_);
        }
        if ((bitField0_ & 16) == 16) {
            output.writeInt32(5, whlRotatCntRl_);
        }
        if ((bitField0_ & 32) == 32) {
            output.writeInt32(6, whlDirActlRr_);
        }
        if ((bitField0_ & 64) == 64) {
            output.writeInt32(7, whlDirActlFl_);
        }
        if ((bitField0_ & 128) == 128) {
            output.writeInt32(8, whlDirActlFr_);
        }
        if ((bitField0_ & 256) == 256) {
            output.writeInt32(9, whlDirActlRl_);
        }
        // Unknown fields follow the known ones, so unrecognized data survives a parse and
        // re-serialization.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable builder with its own bits and values. buildPartial copies the primitives into each
     * new message, so later setter calls do not alter messages already built.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<WheelData, Builder> {
        private int bitField0_;
        private long timestamp_;
        private int whlRotatCntFr_;
        private int whlRotatCntFl_;
        private int whlRotatCntRr_;
        private int whlRotatCntRl_;
        private int whlDirActlRr_;
        private int whlDirActlFl_;
        private int whlDirActlFr_;
        private int whlDirActlRl_;

        private Builder() {
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Every setter sets its presence bit even for 0, so an explicitly set zero is serialized
         * while a never-set field is omitted.
         */
        public Builder setTimestamp(long value) {
            bitField0_ |= 1;
            timestamp_ = value;
            return this;
        }

        public Builder setWhlRotatCntFr(int value) {
            bitField0_ |= 2;
            whlRotatCntFr_ = value;
            return this;
        }

        public Builder setWhlRotatCntFl(int value) {
            bitField0_ |= 4;
            whlRotatCntFl_ = value;
            return this;
        }

        public Builder setWhlRotatCntRr(int value) {
            bitField0_ |= 8;
            whlRotatCntRr_ = value;
            return this;
        }

        public Builder setWhlRotatCntRl(int value) {
            bitField0_ |= 16;
            whlRotatCntRl_ = value;
            return this;
        }

        /**
         * Fields 6 through 9 (the whlDirActl setters) use bits 32, 64, 128 and 256 in that order,
         * matching the parser's cases 48, 56, 64 and 72.
         */
        public Builder setWhlDirActlRr(int value) {
            bitField0_ |= 32;
            whlDirActlRr_ = value;
            return this;
        }

        public Builder setWhlDirActlFl(int value) {
            bitField0_ |= 64;
            whlDirActlFl_ = value;
            return this;
        }

        public Builder setWhlDirActlFr(int value) {
            bitField0_ |= 128;
            whlDirActlFr_ = value;
            return this;
        }

        public Builder setWhlDirActlRl(int value) {
            bitField0_ |= 256;
            whlDirActlRl_ = value;
            return this;
        }

        /**
         * The builder exposes presence only for the timestamp, which is all that isInitialized
         * needs.
         */
        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        @Override
        public Builder clear() {
            // Resets the unknown fields held by the base builder as well as the values and bits.
            super.clear();
            timestamp_ = 0L;
            whlRotatCntFr_ = 0;
            whlRotatCntFl_ = 0;
            whlRotatCntRr_ = 0;
            whlRotatCntRl_ = 0;
            whlDirActlRr_ = 0;
            whlDirActlFl_ = 0;
            whlDirActlFr_ = 0;
            whlDirActlRl_ = 0;
            // Zeroing the bits is what marks all fields absent again; zeroed values alone would
            // still be written.
            bitField0_ = 0;
            return this;
        }

        @Override
        public Builder clone() {
            // Copies through buildPartial, so cloning works even before the timestamp has been
            // set.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public WheelData getDefaultInstanceForType() {
            return WheelData.getDefaultInstance();
        }

        @Override
        public WheelData build() {
            // Throws the library's uninitialized-message exception if the timestamp was never set;
            // use buildPartial to skip that check.
            WheelData result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public WheelData buildPartial() {
            // The builder's unknown fields are taken in the constructor; values and the bit mask
            // are copied below.
            WheelData result = new WheelData(this);
            result.timestamp_ = timestamp_;
            result.whlRotatCntFr_ = whlRotatCntFr_;
            result.whlRotatCntFl_ = whlRotatCntFl_;
            result.whlRotatCntRr_ = whlRotatCntRr_;
            result.whlRotatCntRl_ = whlRotatCntRl_;
            result.whlDirActlRr_ = whlDirActlRr_;
            result.whlDirActlFl_ = whlDirActlFl_;
            result.whlDirActlFr_ = whlDirActlFr_;
            result.whlDirActlRl_ = whlDirActlRl_;
            result.bitField0_ = bitField0_;
            return result;
        }

        @Override
        public Builder mergeFrom(WheelData other) {
            // Returns early for the shared default instance. Any other empty message passes
            // through the checks below with the same result.
            if (other == WheelData.getDefaultInstance()) return this;
            // Only fields set in other overwrite this builder; fields other lacks keep their
            // current values and bits.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasWhlRotatCntFr()) {
                setWhlRotatCntFr(other.getWhlRotatCntFr());
            }
            if (other.hasWhlRotatCntFl()) {
                setWhlRotatCntFl(other.getWhlRotatCntFl());
            }
            if (other.hasWhlRotatCntRr()) {
                setWhlRotatCntRr(other.getWhlRotatCntRr());
            }
            if (other.hasWhlRotatCntRl()) {
                setWhlRotatCntRl(other.getWhlRotatCntRl());
            }
            if (other.hasWhlDirActlRr()) {
                setWhlDirActlRr(other.getWhlDirActlRr());
            }
            if (other.hasWhlDirActlFl()) {
                setWhlDirActlFl(other.getWhlDirActlFl());
            }
            if (other.hasWhlDirActlFr()) {
                setWhlDirActlFr(other.getWhlDirActlFr());
            }
            if (other.hasWhlDirActlRl()) {
                setWhlDirActlRl(other.getWhlDirActlRl());
            }
            // Appends other's unknown bytes after the builder's, so repeated merges accumulate
            // them.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Same check as the message's isInitialized, without a cache, since the builder's
            // state keeps changing.
            if (!hasTimestamp()) {
                return false;
            }
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            WheelData parsedMessage = null;
            try {
                // Parsing runs on a new message; its set fields are then merged into this builder.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure the partial message is taken from the exception. The finally block
                // merges it before the exception propagates, leaving the builder with every field
                // read up to the error.
                parsedMessage = (WheelData) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }
    }
}
