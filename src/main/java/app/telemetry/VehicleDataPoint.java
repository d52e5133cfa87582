/*
 * Holds one read-only protobuf-lite message with four scalar fields: timestamp (field 1), raw
 * value, scale and offset (fields 2 to 4), each tracked by a presence bit in bitField0_. PARSER
 * decodes bytes through the stream constructor. Builder collects values through setters that also
 * set the bit, and buildPartial copies values and bits into a new message. getSerializedSize and
 * writeTo cover the same present fields in field-number order, followed by retained unknown bytes.
 * isInitialized and build succeed only when a timestamp is present; parsing and buildPartial
 * accept messages without one.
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

public final class VehicleDataPoint extends GeneratedMessageLite implements VehicleDataPointOrBuilder {
    /**
     * Each call runs the stream constructor on the input; no required-field check happens here.
     */
    public static Parser<VehicleDataPoint> PARSER = new AbstractParser<VehicleDataPoint>() {
        public VehicleDataPoint parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new VehicleDataPoint(input, extensionRegistry);
        }
    };
    /**
     * All-zero instance with no bits set, built in the static block; mergeMessage skips it by
     * identity.
     */
    private static final VehicleDataPoint defaultInstance;
    /**
     * -1 means not yet computed, 0 means timestamp missing, 1 means timestamp present.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;
    /**
     * Presence bits: 1 timestamp, 2 rawValue, 4 scale, 8 offset.
     */
    private int bitField0_;
    private int offset_;
    private int scale_;
    private int rawValue_;
    private long timestamp_;
    /**
     * Wire bytes this class does not recognise. writeTo writes them back exactly as stored after
     * the known fields, and they count toward the size.
     */
    private final ByteString unknownFields;

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    private VehicleDataPoint(Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Only the static block calls this; initFields then zeroes the values.
     */
    private VehicleDataPoint(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    private void initFields() {
        this.timestamp_ = 0;
        this.rawValue_ = 0;
        this.scale_ = 0;
        this.offset_ = 0;
    }

    public int getRawValue() {
        return this.rawValue_;
    }

    public int getScale() {
        return this.scale_;
    }

    /**
     * Returns 0 both when the offset was absent and when it was sent as 0; hasOffset tells the two
     * cases apart.
     */
    public int getOffset() {
        return this.offset_;
    }

    /**
     * A uint64 on the wire kept in a signed long, so the upper half of the range reads as
     * negative.
     */
    public long getTimestamp() {
        return this.timestamp_;
    }

    public boolean hasRawValue() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasScale() {
        return (this.bitField0_ & 4) == 4;
    }

    public boolean hasOffset() {
        return (this.bitField0_ & 8) == 8;
    }

    public VehicleDataPoint getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public Parser<VehicleDataPoint> getParserForType() {
        return PARSER;
    }

    /**
     * Caches the total in memoizedSerializedSize. For example, timestamp 1000 (3 bytes), rawValue
     * 5 (2 bytes) and offset -3 (1 + 10 bytes, since negative int32 values take ten varint bytes)
     * add up to 16.
     */
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        int size2 = 0;
        if ((this.bitField0_ & 1) == 1) {
            size2 = 0 + CodedOutputStream.computeUInt64Size(1, this.timestamp_);
        }
        if ((this.bitField0_ & 2) == 2) {
            size2 += CodedOutputStream.computeInt32Size(2, this.rawValue_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size2 += CodedOutputStream.computeInt32Size(3, this.scale_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size2 += CodedOutputStream.computeInt32Size(4, this.offset_);
        }
        int size3 = size2 + this.unknownFields.size();
        this.memoizedSerializedSize = size3;
        return size3;
    }

    // Reads fields by tag; unrecognised fields are kept in unknownFields.
    private VehicleDataPoint(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // Resets the values so that any field missing from the input stays 0.
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        boolean done = false;
        while (!done) {
            try {
                try {
                    // Tags 8, 16, 24 and 32 are fields 1 to 4 sent as varints (field number times
                    // 8); a tag of 0 marks the end of input.
                    int tag = input.readTag();
                    if (tag != 0) {
                        if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.timestamp_ = input.readUInt64();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.rawValue_ = input.readInt32();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.scale_ = input.readInt32();
                        } else if (tag != 32) {
                            if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            this.bitField0_ |= 8;
                            this.offset_ = input.readInt32();
                        }
                    } else {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partial message travels on the exception so that Builder.mergeFrom can
                    // recover it.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                try {
                    unknownFieldsCodedOutput.flush();
                } catch (IOException e3) {
                } catch (Throwable th2) {
                    this.unknownFields = unknownFieldsOutput.toByteString();
                    throw th2;
                }
                this.unknownFields = unknownFieldsOutput.toByteString();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // Normal end: flushes the buffer before its bytes become unknownFields.
        try {
            unknownFieldsCodedOutput.flush();
        } catch (IOException e4) {
        } catch (Throwable th3) {
            this.unknownFields = unknownFieldsOutput.toByteString();
            throw th3;
        }
        this.unknownFields = unknownFieldsOutput.toByteString();
        makeExtensionsImmutable();
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Cached after the first call. A message without field 1 stays uninitialized; for example, one
     * parsed from bytes holding only a scale.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        if (hasTimestamp()) {
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }
        this.memoizedIsInitialized = (byte) 0;
        return false;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Returns a builder holding only the prototype's present fields and its unknown bytes.
     */
    public static Builder newBuilderFrom(VehicleDataPoint prototype) {
        return newBuilder().mergeMessage(prototype);
    }

    public Builder toBuilder() {
        return newBuilderFrom(this);
    }

    /**
     * Caches the size first, then writes each present field in number order and finally the
     * unknown bytes, matching what getSerializedSize counted.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((this.bitField0_ & 1) == 1) {
            output.writeUInt64(1, this.timestamp_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.rawValue_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeInt32(3, this.scale_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt32(4, this.offset_);
        }
        output.writeRawBytes(this.unknownFields);
    }

    public static VehicleDataPoint getDefaultInstance() {
        return defaultInstance;
    }

    static {
        // The default instance keeps bitField0_ at 0, so all its has methods and isInitialized
        // return false.
        VehicleDataPoint vehicleDataPoint = new VehicleDataPoint(true);
        defaultInstance = vehicleDataPoint;
        vehicleDataPoint.initFields();
    }

    /**
     * Mutable holder of values and presence bits; setters set both and return the builder for
     * chaining.
     */
    public static final class Builder extends GeneratedMessageLite.Builder implements VehicleDataPointOrBuilder {
        private int bitField0_;
        private int offset_;
        private int rawValue_;
        private int scale_;
        private long timestamp_;

        private void maybeForceBuilderInitialization() {
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Each mask is the complement of a presence bit; for example, -9 is ~8 and clears the
         * offset bit.
         */
        public Builder clear() {
            super.clear();
            this.timestamp_ = 0;
            this.bitField0_ &= -2;
            this.rawValue_ = 0;
            this.bitField0_ &= -3;
            this.scale_ = 0;
            this.bitField0_ &= -5;
            this.offset_ = 0;
            this.bitField0_ &= -9;
            return this;
        }

        /**
         * Goes through buildPartial, so a builder without a timestamp can still be cloned.
         */
        public Builder clone() {
            return create().mergeMessage(buildPartial());
        }

        public VehicleDataPoint getDefaultInstanceForType() {
            return VehicleDataPoint.getDefaultInstance();
        }

        /**
         * Fails with the library's uninitialized-message exception unless a timestamp was set.
         */
        public VehicleDataPoint build() {
            VehicleDataPoint result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * All values are copied, but only the set bits carry over. For example, a builder with
         * timestamp and offset set (1 | 8) gives a message with bitField0_ 9 that writes fields 1
         * and 4 only.
         */
        public VehicleDataPoint buildPartial() {
            VehicleDataPoint result = new VehicleDataPoint(this);
            int from_bitField0_ = this.bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
                to_bitField0_ = 0 | 1;
            }
            result.timestamp_ = this.timestamp_;
            if ((from_bitField0_ & 2) == 2) {
                to_bitField0_ |= 2;
            }
            result.rawValue_ = this.rawValue_;
            if ((from_bitField0_ & 4) == 4) {
                to_bitField0_ |= 4;
            }
            result.scale_ = this.scale_;
            if ((from_bitField0_ & 8) == 8) {
                to_bitField0_ |= 8;
            }
            result.offset_ = this.offset_;
            result.bitField0_ = to_bitField0_;
            return result;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * On a parse error, the partial message from the exception is merged in the finally block
         * before the error propagates, so the fields already read remain in the builder.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            VehicleDataPoint parsedMessage = null;
            try {
                VehicleDataPoint parsedMessage2 = VehicleDataPoint.PARSER.parsePartialFrom(input, extensionRegistry);
                if (parsedMessage2 != null) {
                    mergeMessage(parsedMessage2);
                }
                return this;
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (VehicleDataPoint) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeMessage(parsedMessage);
                }
            }
        }

        /**
         * Casts to VehicleDataPoint; any other message type raises ClassCastException.
         */
        public Builder mergeFrom(GeneratedMessageLite other) {
            mergeMessage((VehicleDataPoint) other);
            return this;
        }

        /**
         * Later merges win field by field. Merging a message with scale 2 into a builder with
         * scale 7 leaves 2, while a message with no scale leaves 7. Unknown bytes are appended
         * after the builder's own.
         */
        public Builder mergeMessage(VehicleDataPoint other) {
            if (other == VehicleDataPoint.getDefaultInstance()) {
                return this;
            }
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasRawValue()) {
                setRawValue(other.getRawValue());
            }
            if (other.hasScale()) {
                setScale(other.getScale());
            }
            if (other.hasOffset()) {
                setOffset(other.getOffset());
            }
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasTimestamp() {
            return (this.bitField0_ & 1) == 1;
        }

        public Builder setTimestamp(long value) {
            this.bitField0_ |= 1;
            this.timestamp_ = value;
            return this;
        }

        /**
         * Not cached: returns true once a timestamp has been set, directly or through a merge.
         */
        public final boolean isInitialized() {
            if (hasTimestamp()) {
                return true;
            }
            return false;
        }

        public Builder setRawValue(int value) {
            this.bitField0_ |= 2;
            this.rawValue_ = value;
            return this;
        }

        public Builder setScale(int value) {
            this.bitField0_ |= 4;
            this.scale_ = value;
            return this;
        }

        public Builder setOffset(int value) {
            this.bitField0_ |= 8;
            this.offset_ = value;
            return this;
        }
    }
}
