/*
 * Holds a protobuf-lite message with a required unsigned 64-bit timestamp (field 1) and three
 * optional signed 32-bit values (fields 2 to 4), plus unrecognised bytes kept verbatim. PARSER
 * feeds raw bytes to the private stream constructor. SampleBuilder gathers values, and its
 * buildPartial copies them with their presence bits into a new instance. Presence lives in
 * bitField0_ as bits 1, 2, 4 and 8 in field order on both sides, and only fields whose bit is set
 * are sized, written or merged. isInitialized and getSerializedSize cache their answers on first
 * call.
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

public final class Sample extends GeneratedMessageLite implements SampleOrBuilder {
    /**
     * Parses without checking that the timestamp is present, so a partial message can come back.
     */
    public static Parser<Sample> PARSER = new AbstractParser<Sample>() {
        public Sample parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Sample(input, extensionRegistry);
        }
    };
    /**
     * Shared empty message with zero presence bits, so every has method returns false and
     * isInitialized is false. The static block fills its defaults after creation.
     */
    private static final Sample defaultInstance = new Sample(true);
    /**
     * Presence bits: 1 timestamp, 2 primary, 4 secondary, 8 tertiary.
     */
    private int bitField0_;
    /**
     * -1 not computed, 0 timestamp missing, 1 timestamp present.
     */
    private byte memoizedIsInitialized = (byte) -1;
    /**
     * Stays -1 until getSerializedSize first runs.
     */
    private int memoizedSerializedSize = -1;
    private int primaryValue_;
    private int secondaryValue_;
    private int tertiaryValue_;
    private long timestamp_;
    /**
     * Undecoded field bytes, which writeTo appends after the known fields.
     */
    private final ByteString unknownFields;

    /**
     * Mutable builder with the same bit layout. Setters set a bit and a value, clear resets both,
     * and build or buildPartial produce the Sample.
     */
    public static final class SampleBuilder extends GeneratedMessageLite.Builder implements SampleOrBuilder {
        private int bitField0_;
        private int primaryValue_;
        private int secondaryValue_;
        private int tertiaryValue_;
        private long timestamp_;

        private SampleBuilder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        private static SampleBuilder create() {
            return new SampleBuilder();
        }

        @Override
        public SampleBuilder clear() {
            super.clear();
            this.timestamp_ = 0;
            // Each mask is the complement of one bit (-2 is ~1, -3 is ~2, -5 is ~4, -9 is ~8),
            // clearing the presence of the field just zeroed.
            this.bitField0_ &= -2;
            this.primaryValue_ = 0;
            this.bitField0_ &= -3;
            this.secondaryValue_ = 0;
            this.bitField0_ &= -5;
            this.tertiaryValue_ = 0;
            this.bitField0_ &= -9;
            return this;
        }

        @Override
        public SampleBuilder clone() {
            // Snapshots into a message and merges it into a fresh builder, carrying over present
            // fields and unknown bytes.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Sample getDefaultInstanceForType() {
            return Sample.getDefaultInstance();
        }

        public final boolean isInitialized() {
            // Only the timestamp is required; the three values are optional.
            return hasTimestamp();
        }

        @Override
        public SampleBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            Sample parsedMessage = null;
            try {
                parsedMessage = Sample.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partly read message travels on the exception and is picked up by the finally
                // block, while the exception still propagates.
                parsedMessage = (Sample) e.getUnfinishedMessage();
                throw e;
            } finally {
                // Whatever was read before a failure is still merged
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public SampleBuilder mergeFrom(GeneratedMessageLite other) {
            // A non-Sample argument throws ClassCastException.
            return mergeFrom((Sample) other);
        }

        public SampleBuilder mergeFrom(Sample other) {
            // Reference comparison: the shared default has nothing to contribute.
            if (other == Sample.getDefaultInstance()) {
                return this;
            }
            // Present fields in other overwrite the builder, and absent ones leave it as it is.
            // For example, a builder with primary 7 merged with a message holding only secondary 2
            // ends with primary 7 and secondary 2.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasPrimaryValue()) {
                setPrimaryValue(other.getPrimaryValue());
            }
            if (other.hasSecondaryValue()) {
                setSecondaryValue(other.getSecondaryValue());
            }
            if (other.hasTertiaryValue()) {
                setTertiaryValue(other.getTertiaryValue());
            }
            // Unknown bytes are concatenated, this builder's before other's.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasTimestamp() {
            return (this.bitField0_ & 1) == 1;
        }

        public SampleBuilder setTimestamp(long value) {
            this.bitField0_ |= 1;
            this.timestamp_ = value;
            return this;
        }

        /**
         * Any int is accepted; a negative one costs ten varint bytes on the wire.
         */
        public SampleBuilder setPrimaryValue(int value) {
            this.bitField0_ |= 2;
            this.primaryValue_ = value;
            return this;
        }

        public SampleBuilder setSecondaryValue(int value) {
            this.bitField0_ |= 4;
            this.secondaryValue_ = value;
            return this;
        }

        public SampleBuilder setTertiaryValue(int value) {
            this.bitField0_ |= 8;
            this.tertiaryValue_ = value;
            return this;
        }

        public Sample build() {
            Sample result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            // The base class builds the exception and it is thrown here when the timestamp is
            // unset.
            throw super.newUninitializedMessageException(result);
        }

        @Override
        public Sample buildPartial() {
            Sample result = new Sample(this);
            int from_bitField0_ = this.bitField0_;
            // Values are copied even when unset, but only set bits are carried over, so an unset
            // field reads as 0 and reports absent.
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
                to_bitField0_ = 1;
            }
            result.timestamp_ = this.timestamp_;
            if ((from_bitField0_ & 2) == 2) {
                to_bitField0_ |= 2;
            }
            result.primaryValue_ = this.primaryValue_;
            if ((from_bitField0_ & 4) == 4) {
                to_bitField0_ |= 4;
            }
            result.secondaryValue_ = this.secondaryValue_;
            if ((from_bitField0_ & 8) == 8) {
                to_bitField0_ |= 8;
            }
            result.tertiaryValue_ = this.tertiaryValue_;
            result.bitField0_ = to_bitField0_;
            return result;
        }
    }

    static {
        // Runs after defaultInstance exists, zeroing the timestamp and all three values.
        defaultInstance.initFields();
    }

    private Sample(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; its fields get defaults in the static block.
     */
    private Sample(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static Sample getDefaultInstance() {
        return defaultInstance;
    }

    public Sample getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Loops over tags until the input ends (tag 0) or an end-group tag appears. Fields 1 to 4 are
     * decoded as varints, and the rest are copied into unknownFields.
     */
    private Sample(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        boolean done = false;
        try {
            while (!done) {
                // A tag is the field number times eight plus the wire type, so 8, 16, 24 and 32
                // are fields 1 to 4 as varints. The same fields sent with another wire type go to
                // default.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        this.bitField0_ |= 1;
                        // Values above Long.MAX_VALUE read back as negative longs.
                        this.timestamp_ = input.readUInt64();
                        break;
                    case 16:
                        this.bitField0_ |= 2;
                        // A repeated field number overwrites the earlier value, so the last
                        // occurrence wins; the same holds for the other cases.
                        this.primaryValue_ = input.readInt32();
                        break;
                    case 24:
                        this.bitField0_ |= 4;
                        this.secondaryValue_ = input.readInt32();
                        break;
                    case 32:
                        this.bitField0_ |= 8;
                        this.tertiaryValue_ = input.readInt32();
                        break;
                    default:
                        // Copies the field into the unknown buffer; a false result means an
                        // end-group tag, which stops parsing.
                        if (parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            break;
                        }
                        done = true;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The half-built message is attached so that SampleBuilder.mergeFrom can keep what was
            // read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // Non-protobuf I/O errors are rewrapped as InvalidProtocolBufferException with the
            // partial message attached.
            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // A flush failure is ignored; unknownFields still takes what reached the buffer,
                // whether parsing succeeded or not.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e3) {
            } finally {
                this.unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    @Override
    public Parser<Sample> getParserForType() {
        return PARSER;
    }

    /**
     * Getter defaults when a field is absent: the timestamp and all three values are 0.
     */
    private void initFields() {
        this.timestamp_ = 0;
        this.primaryValue_ = 0;
        this.secondaryValue_ = 0;
        this.tertiaryValue_ = 0;
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public boolean hasPrimaryValue() {
        return (this.bitField0_ & 2) == 2;
    }

    public int getPrimaryValue() {
        return this.primaryValue_;
    }

    public boolean hasSecondaryValue() {
        return (this.bitField0_ & 4) == 4;
    }

    public int getSecondaryValue() {
        return this.secondaryValue_;
    }

    public boolean hasTertiaryValue() {
        return (this.bitField0_ & 8) == 8;
    }

    public int getTertiaryValue() {
        return this.tertiaryValue_;
    }

    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        // Cached on first call, which relies on the presence bits not changing afterwards.
        if (hasTimestamp()) {
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }
        this.memoizedIsInitialized = (byte) 0;
        return false;
    }

    /**
     * Adds each present field's tag and varint size to the unknown byte count, then caches the
     * total. For example, timestamp 1 with primary -1 gives 2 bytes for field 1, plus 1 tag byte
     * and 10 bytes for the sign-extended -1, for a total of 13.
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
            size2 += CodedOutputStream.computeInt32Size(2, this.primaryValue_);
        }
        if ((this.bitField0_ & 4) == 4) {
            size2 += CodedOutputStream.computeInt32Size(3, this.secondaryValue_);
        }
        if ((this.bitField0_ & 8) == 8) {
            size2 += CodedOutputStream.computeInt32Size(4, this.tertiaryValue_);
        }
        size = this.unknownFields.size() + size2;
        this.memoizedSerializedSize = size;
        return size;
    }

    public static SampleBuilder newBuilder() {
        return SampleBuilder.create();
    }

    public SampleBuilder newBuilderForType() {
        return newBuilder();
    }

    public static SampleBuilder newBuilder(Sample prototype) {
        // Starts empty and merges the prototype, copying only its present fields and unknown
        // bytes.
        return newBuilder().mergeFrom(prototype);
    }

    public SampleBuilder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Java serialization writes whatever the base class returns in place of this object.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the size cache; the returned value is not used here.
        getSerializedSize();
        // Fields are written in number order and then the unknown bytes, so unknown fields read
        // between known ones end up at the end.
        if ((this.bitField0_ & 1) == 1) {
            output.writeUInt64(1, this.timestamp_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeInt32(2, this.primaryValue_);
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeInt32(3, this.secondaryValue_);
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeInt32(4, this.tertiaryValue_);
        }
        output.writeRawBytes(this.unknownFields);
    }
}
