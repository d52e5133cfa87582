/*
 * Holds one read-only protobuf-lite message with seven scalar fields numbered 1 to 7 (timestamp,
 * raw value, scale, index, status, flags, code), each tracked by one presence bit in bitField0_.
 * Bytes come in through PARSER, which runs the stream constructor, or through Builder, whose
 * setters set a value and its bit before buildPartial copies both into a new message.
 * getSerializedSize and writeTo cover only the fields whose bit is set, in field-number order, and
 * put any retained unknown bytes last. A timestamp is required: isInitialized and build reject a
 * message without one, while the stream constructor and buildPartial accept it.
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

public final class VehicleDataDetail extends GeneratedMessageLite implements VehicleDataDetailOrBuilder {
    /**
     * Runs the stream constructor on the input. parsePartialFrom performs no required-field check,
     * so the result may lack a timestamp.
     */
    public static Parser<VehicleDataDetail> PARSER = new AbstractParser<VehicleDataDetail>() {
        public VehicleDataDetail parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new VehicleDataDetail(input, extensionRegistry);
        }
    };
    /**
     * Shared all-zero message with no presence bits, built in the static block. mergeMessage
     * recognises it by identity and skips it.
     */
    private static final VehicleDataDetail defaultInstance;
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cache for getSerializedSize; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Presence bits: 1 timestamp, 2 rawValue, 4 scale, 8 index, 16 status, 32 flags, 64 code.
     */
    private int bitField0_;
    private int code_;
    private int flags_;
    private int status_;
    private int index_;
    private int scale_;
    private int rawValue_;
    private long timestamp_;
    /**
     * Bytes of fields this class does not recognise. They are counted in the size and written back
     * unchanged after the known fields.
     */
    private final ByteString unknownFields;

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Takes the builder's unknown fields; buildPartial fills in the values and bits afterwards.
     */
    private VehicleDataDetail(Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Called only from the static block, which then zeroes the values with initFields.
     */
    private VehicleDataDetail(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    /**
     * Resets all seven values to zero and leaves the presence bits untouched.
     */
    private void initFields() {
        this.timestamp_ = 0;
        this.rawValue_ = 0;
        this.scale_ = 0;
        this.index_ = 0;
        this.status_ = 0;
        this.flags_ = 0;
        this.code_ = 0;
    }

    /**
     * Read with readUInt32 but held in an int, so wire values above 2147483647 come back negative;
     * for example, 4294967295 reads as -1.
     */
    public int getIndex() {
        return this.index_;
    }

    public int getStatus() {
        return this.status_;
    }

    public int getCode() {
        return this.code_;
    }

    public int getRawValue() {
        return this.rawValue_;
    }

    public int getScale() {
        return this.scale_;
    }

    public int getFlags() {
        return this.flags_;
    }

    /**
     * An unsigned 64-bit value on the wire held in a signed long, so values of 2^63 and above
     * appear negative.
     */
    public long getTimestamp() {
        return this.timestamp_;
    }

    public VehicleDataDetail getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public Parser<VehicleDataDetail> getParserForType() {
        return PARSER;
    }

    /**
     * Adds one tag byte plus the varint length for each present field, then the unknown bytes, and
     * caches the total. For example, a timestamp of 1000 alone costs 1 + 2 = 3 bytes, and a
     * rawValue of -1 costs 1 + 10 = 11 bytes, because negative int32 values are sign-extended to
     * ten varint bytes.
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
            size2 += CodedOutputStream.computeUInt32Size(4, this.index_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size2 += CodedOutputStream.computeInt32Size(5, this.status_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size2 += CodedOutputStream.computeInt32Size(6, this.flags_);
        }
        if ((this.bitField0_ & 64) == 64) {
            size2 += CodedOutputStream.computeInt32Size(7, this.code_);
        }
        int size3 = size2 + this.unknownFields.size();
        this.memoizedSerializedSize = size3;
        return size3;
    }

    // Reads fields by tag; unrecognised fields are kept in unknownFields.
    private VehicleDataDetail(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        // Zeroes the values first, so any field missing from the input reads as 0 with its bit
        // clear.
        initFields();
        // Skipped fields are copied into this buffer and frozen into unknownFields once reading
        // ends.
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        boolean done = false;
        while (!done) {
            try {
                try {
                    // A tag is the field number times 8 plus the wire type, so 8, 16 and so on up
                    // to 56 are fields 1 to 7 sent as varints. A tag of 0 means the input has
                    // ended.
                    int tag = input.readTag();
                    if (tag != 0) {
                        // If a field appears more than once, the later value overwrites the
                        // earlier one.
                        if (tag == 8) {
                            this.bitField0_ |= 1;
                            this.timestamp_ = input.readUInt64();
                        } else if (tag == 16) {
                            this.bitField0_ |= 2;
                            this.rawValue_ = input.readInt32();
                        } else if (tag == 24) {
                            this.bitField0_ |= 4;
                            this.scale_ = input.readInt32();
                        } else if (tag == 32) {
                            this.bitField0_ |= 8;
                            this.index_ = input.readUInt32();
                        } else if (tag == 40) {
                            this.bitField0_ |= 16;
                            this.status_ = input.readInt32();
                        } else if (tag == 48) {
                            this.bitField0_ |= 32;
                            this.flags_ = input.readInt32();
                        } else if (tag != 56) {
                            if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                                done = true;
                            }
                        } else {
                            this.bitField0_ |= 64;
                            this.code_ = input.readInt32();
                        }
                    } else {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Attaches this partly filled message to the exception so that
                    // Builder.mergeFrom can still merge the fields read so far.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e2) {
                    // Other I/O failures are rewrapped as InvalidProtocolBufferException, keeping
                    // the same text and the partial message.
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
        // Normal end: flushes the buffered unknown bytes so that toByteString sees all of them.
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

    public boolean hasIndex() {
        return (this.bitField0_ & 8) == 8;
    }

    public boolean hasStatus() {
        return (this.bitField0_ & 16) == 16;
    }

    /**
     * Only the timestamp is required. The answer is cached, so later calls skip the check; a
     * message parsed without field 1 returns false.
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

    public boolean hasCode() {
        return (this.bitField0_ & 64) == 64;
    }

    public boolean hasRawValue() {
        return (this.bitField0_ & 2) == 2;
    }

    public boolean hasScale() {
        return (this.bitField0_ & 4) == 4;
    }

    public boolean hasFlags() {
        return (this.bitField0_ & 32) == 32;
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 1) == 1;
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies only the fields present in prototype, plus its unknown bytes, into a fresh builder.
     */
    public static Builder newBuilderFrom(VehicleDataDetail prototype) {
        return newBuilder().mergeMessage(prototype);
    }

    public Builder toBuilder() {
        return newBuilderFrom(this);
    }

    /**
     * Calls getSerializedSize first so the size is cached, then writes the same present fields
     * that the size counted, in field-number order, and ends with the unknown bytes exactly as
     * stored.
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
            output.writeUInt32(4, this.index_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeInt32(5, this.status_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeInt32(6, this.flags_);
        }
        if ((this.bitField0_ & 64) == 64) {
            output.writeInt32(7, this.code_);
        }
        output.writeRawBytes(this.unknownFields);
    }

    public static VehicleDataDetail getDefaultInstance() {
        return defaultInstance;
    }

    static {
        // With bitField0_ left at 0, every has method of the default instance returns false and
        // isInitialized returns false.
        VehicleDataDetail vehicleDataDetail = new VehicleDataDetail(true);
        defaultInstance = vehicleDataDetail;
        vehicleDataDetail.initFields();
    }

    /**
     * Mutable counterpart that keeps its own values and presence bits; each setter returns the
     * builder so calls can be chained.
     */
    public static final class Builder extends GeneratedMessageLite.Builder implements VehicleDataDetailOrBuilder {
        private int bitField0_;
        private int code_;
        private int flags_;
        private int index_;
        private int rawValue_;
        private int scale_;
        private int status_;
        private long timestamp_;

        private void maybeForceBuilderInitialization() {
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Zeroes each value and clears its bit. Each mask is the complement of a presence bit; for
         * example, -2 is ~1 for timestamp and -65 is ~64 for code.
         */
        public Builder clear() {
            super.clear();
            this.timestamp_ = 0;
            this.bitField0_ &= -2;
            this.rawValue_ = 0;
            this.bitField0_ &= -3;
            this.scale_ = 0;
            this.bitField0_ &= -5;
            this.index_ = 0;
            this.bitField0_ &= -9;
            this.status_ = 0;
            this.bitField0_ &= -17;
            this.flags_ = 0;
            this.bitField0_ &= -33;
            this.code_ = 0;
            this.bitField0_ &= -65;
            return this;
        }

        /**
         * Takes a snapshot through buildPartial, so cloning works even before a timestamp is set.
         */
        public Builder clone() {
            return create().mergeMessage(buildPartial());
        }

        public VehicleDataDetail getDefaultInstanceForType() {
            return VehicleDataDetail.getDefaultInstance();
        }

        /**
         * Throws the library's uninitialized-message exception when no timestamp was set;
         * buildPartial returns the message without that check.
         */
        public VehicleDataDetail build() {
            VehicleDataDetail result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        /**
         * Copies every value, set or not, but carries over only the presence bits that are set, so
         * unset fields are written as absent. For example, a builder with bits 1 and 4 (timestamp
         * and scale) yields a message with bitField0_ 5 that writes only fields 1 and 3.
         */
        public VehicleDataDetail buildPartial() {
            VehicleDataDetail result = new VehicleDataDetail(this);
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
            result.index_ = this.index_;
            if ((from_bitField0_ & 16) == 16) {
                to_bitField0_ |= 16;
            }
            result.status_ = this.status_;
            if ((from_bitField0_ & 32) == 32) {
                to_bitField0_ |= 32;
            }
            result.flags_ = this.flags_;
            if ((from_bitField0_ & 64) == 64) {
                to_bitField0_ |= 64;
            }
            result.code_ = this.code_;
            result.bitField0_ = to_bitField0_;
            return result;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        /**
         * Parses a whole message and merges it in. If parsing fails, the finally block merges the
         * partial message taken from the exception before the exception propagates, so fields read
         * before the error stay in the builder.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            VehicleDataDetail parsedMessage = null;
            try {
                VehicleDataDetail parsedMessage2 = VehicleDataDetail.PARSER.parsePartialFrom(input, extensionRegistry);
                if (parsedMessage2 != null) {
                    mergeMessage(parsedMessage2);
                }
                return this;
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (VehicleDataDetail) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeMessage(parsedMessage);
                }
            }
        }

        /**
         * Casts to VehicleDataDetail; any other message type raises ClassCastException.
         */
        public Builder mergeFrom(GeneratedMessageLite other) {
            mergeMessage((VehicleDataDetail) other);
            return this;
        }

        /**
         * Overwrites only the fields present in other and leaves the rest as they were. Other's
         * unknown bytes are appended after the builder's own. The identity check skips the default
         * instance, which has no bits and no unknown bytes anyway.
         */
        public Builder mergeMessage(VehicleDataDetail other) {
            if (other == VehicleDataDetail.getDefaultInstance()) {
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
            if (other.hasIndex()) {
                setIndex(other.getIndex());
            }
            if (other.hasStatus()) {
                setStatus(other.getStatus());
            }
            if (other.hasFlags()) {
                setFlags(other.getFlags());
            }
            if (other.hasCode()) {
                setCode(other.getCode());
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
         * Matches the message's check but without caching: it is true once a timestamp has been
         * set, directly or through a merge.
         */
        public final boolean isInitialized() {
            if (hasTimestamp()) {
                return true;
            }
            return false;
        }

        /**
         * Stored as given; writeTo encodes it as uint32, so -1 is sent as 4294967295.
         */
        public Builder setIndex(int value) {
            this.bitField0_ |= 8;
            this.index_ = value;
            return this;
        }

        public Builder setScale(int value) {
            this.bitField0_ |= 4;
            this.scale_ = value;
            return this;
        }

        public Builder setRawValue(int value) {
            this.bitField0_ |= 2;
            this.rawValue_ = value;
            return this;
        }

        public Builder setCode(int value) {
            this.bitField0_ |= 64;
            this.code_ = value;
            return this;
        }

        public Builder setFlags(int value) {
            this.bitField0_ |= 32;
            this.flags_ = value;
            return this;
        }

        public Builder setStatus(int value) {
            this.bitField0_ |= 16;
            this.status_ = value;
            return this;
        }
    }
}
