/*
 * Holds one tire pressure sample as an immutable protobuf lite message: a required timestamp, a
 * tell-tale value and six per-tire int32 pressures, all optional varints. PARSER sends the stream
 * to a private constructor that walks tags until the input ends, storing each value and setting
 * its presence bit, and keeps unknown fields as raw bytes. Builder mirrors the eight fields and
 * bits; build rejects a missing timestamp, buildPartial does not. getSerializedSize and writeTo
 * walk the fields in the same order and test the same bits, so the cached size always matches the
 * bytes written.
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
 * Tire pressure sample (DataType TIRE_PRESSURE, archive marker 17): the tell-tale state and the
 * pressure of each tire. Field 1, the timestamp in microseconds, is required.
 */
public final class TirePressureMessage extends GeneratedMessageLite {
    /**
     * Single parser for this type; the builder's stream merge and getParserForType reuse it.
     */
    public static Parser<TirePressureMessage> PARSER = new AbstractParser<TirePressureMessage>() {
        public TirePressureMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new TirePressureMessage(input, extensionRegistry);
        }
    };
    /**
     * Empty message with every presence bit clear, built once at class load; builders skip merging
     * it by identity.
     */
    private static final TirePressureMessage defaultInstance;

    static {
        defaultInstance = new TirePressureMessage(true);
        defaultInstance.initFields();
    }

    /**
     * Unrecognised field bytes, emitted again after the eight known fields.
     */
    private final ByteString unknownFields;
    /**
     * Presence bits: 1 timestamp, 2 tell-tale, 4 left front, 8 right front, 16 right rear, 32 left
     * rear, 64 inner right rear, 128 inner left rear. Field n uses bit 1 shifted left by n minus
     * 1.
     */
    private int bitField0_;
    private long timestamp_;
    /**
     * Every int field here reads 0 when absent, so callers must check its has method to tell a
     * missing reading from a real zero.
     */
    private int pressureTellTale_;
    private int leftFront_;
    private int rightFront_;
    private int rightRear_;
    private int leftRear_;
    /**
     * The inner rear pair is optional like the rest; a vehicle without them simply leaves bits 64
     * and 128 clear.
     */
    private int innerRightRear_;
    private int innerLeftRear_;
    /**
     * -1 not yet checked, 0 timestamp missing, 1 complete.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * -1 until first computed, then the cached size in bytes.
     */
    private int memoizedSerializedSize = -1;

    private TirePressureMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // Tag is field number times 8 plus wire type 0, so fields 1 to 8 arrive as tags 8,
                // 16 and so on up to 64; tag 0 means end of input. A field seen twice keeps its
                // last value.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Other tags go to the unknown-field buffer; false means an end-group tag,
                        // which ends the loop.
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
                    case 16: {
                        bitField0_ |= 2;
                        pressureTellTale_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        bitField0_ |= 4;
                        leftFront_ = input.readInt32();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 8;
                        rightFront_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        bitField0_ |= 16;
                        rightRear_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        bitField0_ |= 32;
                        leftRear_ = input.readInt32();
                        break;
                    }
                    case 56: {
                        bitField0_ |= 64;
                        innerRightRear_ = input.readInt32();
                        break;
                    }
                    case 64: {
                        bitField0_ |= 128;
                        innerLeftRear_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Hands the fields read so far to the caller, so Builder.mergeFrom can merge them
            // before the exception propagates.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // The coded stream may still hold bytes until flushed; flushing before
                // toByteString keeps trailing unknown fields, and the inner finally assigns the
                // final field even after an error.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            // Sits in the outer finally, so it runs whether parsing ended normally or with an
            // exception.
            makeExtensionsImmutable();
        }
    }

    private TirePressureMessage(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private TirePressureMessage(boolean noInit) {
        // Leaves every field at its Java default; the static block then calls initFields on it.
        this.unknownFields = ByteString.EMPTY;
    }

    public static TirePressureMessage getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Resets all values to zero but not bitField0_, so presence is decided only by what the parser
     * or builder sets.
     */
    private void initFields() {
        timestamp_ = 0L;
        pressureTellTale_ = 0;
        leftFront_ = 0;
        rightFront_ = 0;
        rightRear_ = 0;
        leftRear_ = 0;
        innerRightRear_ = 0;
        innerLeftRear_ = 0;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static Builder newBuilder(TirePressureMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public boolean hasTimestamp() {
        return (bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return timestamp_;
    }

    /**
     * The tell-tale is read and written as a plain int32; no range is checked here.
     */
    public boolean hasPressureTellTale() {
        return (bitField0_ & 2) == 2;
    }

    public int getPressureTellTale() {
        return pressureTellTale_;
    }

    /**
     * Each has method tests one bit of bitField0_; with bits 4 and 16 set (value 20), only left
     * front and right rear report present.
     */
    public boolean hasLeftFront() {
        return (bitField0_ & 4) == 4;
    }

    public int getLeftFront() {
        return leftFront_;
    }

    public boolean hasRightFront() {
        return (bitField0_ & 8) == 8;
    }

    public int getRightFront() {
        return rightFront_;
    }

    public boolean hasRightRear() {
        return (bitField0_ & 16) == 16;
    }

    public int getRightRear() {
        return rightRear_;
    }

    public boolean hasLeftRear() {
        return (bitField0_ & 32) == 32;
    }

    public int getLeftRear() {
        return leftRear_;
    }

    public boolean hasInnerRightRear() {
        return (bitField0_ & 64) == 64;
    }

    public int getInnerRightRear() {
        return innerRightRear_;
    }

    public boolean hasInnerLeftRear() {
        return (bitField0_ & 128) == 128;
    }

    public int getInnerLeftRear() {
        return innerLeftRear_;
    }

    @Override
    public TirePressureMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<TirePressureMessage> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Example: timestamp 1000000 takes 4 bytes (tag plus three-byte varint), tell-tale 1 takes
        // 2, and each pressure of 230 takes 3 (tag plus two varint bytes, since 230 is at least
        // 128); all six pressures add 18, for 24 bytes before unknown fields.
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt64Size(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, pressureTellTale_);
        }
        if ((bitField0_ & 4) == 4) {
            // A negative pressure would cost 11 bytes, since int32 negatives are written as
            // ten-byte varints.
            size += CodedOutputStream.computeInt32Size(3, leftFront_);
        }
        if ((bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt32Size(4, rightFront_);
        }
        if ((bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt32Size(5, rightRear_);
        }
        if ((bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeInt32Size(6, leftRear_);
        }
        if ((bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeInt32Size(7, innerRightRear_);
        }
        if ((bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeInt32Size(8, innerLeftRear_);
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

        // Only the timestamp is required; a sample with no pressures at all still counts as
        // complete.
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
        // Fills the size cache before any bytes are written.
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
            output.writeUInt64(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            output.writeInt32(2, pressureTellTale_);
        }
        if ((bitField0_ & 4) == 4) {
            output.writeInt32(3, leftFront_);
        }
        if ((bitField0_ & 8) == 8) {
            output.writeInt32(4, rightFront_);
        }
        if ((bitField0_ & 16) == 16) {
            output.writeInt32(5, rightRear_);
        }
        if ((bitField0_ & 32) == 32) {
            output.writeInt32(6, leftRear_);
        }
        if ((bitField0_ & 64) == 64) {
            output.writeInt32(7, innerRightRear_);
        }
        if ((bitField0_ & 128) == 128) {
            output.writeInt32(8, innerLeftRear_);
        }
        // Unknown fields always come last, so any that sat between known fields are moved after
        // them.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable form of TirePressureMessage using the same presence bits; building does not reset
     * it, so one builder can produce several messages.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<TirePressureMessage, Builder> {
        private int bitField0_;
        private long timestamp_;
        private int pressureTellTale_;
        private int leftFront_;
        private int rightFront_;
        private int rightRear_;
        private int leftRear_;
        private int innerRightRear_;
        private int innerLeftRear_;

        private Builder() {
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Each setter ORs in its own bit, so setting left front then right rear leaves bitField0_
         * at 4 | 16 = 20.
         */
        public Builder setTimestamp(long value) {
            bitField0_ |= 1;
            timestamp_ = value;
            return this;
        }

        public Builder setPressureTellTale(int value) {
            bitField0_ |= 2;
            pressureTellTale_ = value;
            return this;
        }

        public Builder setLeftFront(int value) {
            bitField0_ |= 4;
            leftFront_ = value;
            return this;
        }

        public Builder setRightFront(int value) {
            bitField0_ |= 8;
            rightFront_ = value;
            return this;
        }

        public Builder setRightRear(int value) {
            bitField0_ |= 16;
            rightRear_ = value;
            return this;
        }

        public Builder setLeftRear(int value) {
            bitField0_ |= 32;
            leftRear_ = value;
            return this;
        }

        public Builder setInnerRightRear(int value) {
            bitField0_ |= 64;
            innerRightRear_ = value;
            return this;
        }

        public Builder setInnerLeftRear(int value) {
            bitField0_ |= 128;
            innerLeftRear_ = value;
            return this;
        }

        /**
         * The builder can report presence only for the timestamp, which is what its isInitialized
         * needs; the other bits are read only when building.
         */
        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        @Override
        public Builder clear() {
            super.clear();
            timestamp_ = 0L;
            pressureTellTale_ = 0;
            leftFront_ = 0;
            rightFront_ = 0;
            rightRear_ = 0;
            leftRear_ = 0;
            innerRightRear_ = 0;
            innerLeftRear_ = 0;
            // Clearing the bits is what makes fields absent again; the zeroed values alone would
            // still be written if their bits stayed set.
            bitField0_ = 0;
            return this;
        }

        @Override
        public Builder clone() {
            // Goes through buildPartial so a builder without a timestamp can still be cloned.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public TirePressureMessage getDefaultInstanceForType() {
            return TirePressureMessage.getDefaultInstance();
        }

        @Override
        public TirePressureMessage build() {
            TirePressureMessage result = buildPartial();
            if (!result.isInitialized()) {
                // Thrown only when the timestamp is unset; buildPartial returns such a message
                // unchecked.
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public TirePressureMessage buildPartial() {
            // The constructor takes the builder's unknown fields; all eight values and the
            // presence bits are copied afterwards.
            TirePressureMessage result = new TirePressureMessage(this);
            result.timestamp_ = timestamp_;
            result.pressureTellTale_ = pressureTellTale_;
            result.leftFront_ = leftFront_;
            result.rightFront_ = rightFront_;
            result.rightRear_ = rightRear_;
            result.leftRear_ = leftRear_;
            result.innerRightRear_ = innerRightRear_;
            result.innerLeftRear_ = innerLeftRear_;
            result.bitField0_ = bitField0_;
            return result;
        }

        @Override
        public Builder mergeFrom(TirePressureMessage other) {
            // The shared default has no fields set, so merging it would change nothing.
            if (other == TirePressureMessage.getDefaultInstance()) return this;
            // Present fields in other overwrite and absent ones keep the builder's value: merging
            // a message with only left front 240 into a builder with timestamp 9 and left front
            // 220 leaves timestamp 9 and left front 240.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasPressureTellTale()) {
                setPressureTellTale(other.getPressureTellTale());
            }
            if (other.hasLeftFront()) {
                setLeftFront(other.getLeftFront());
            }
            if (other.hasRightFront()) {
                setRightFront(other.getRightFront());
            }
            if (other.hasRightRear()) {
                setRightRear(other.getRightRear());
            }
            if (other.hasLeftRear()) {
                setLeftRear(other.getLeftRear());
            }
            if (other.hasInnerRightRear()) {
                setInnerRightRear(other.getInnerRightRear());
            }
            if (other.hasInnerLeftRear()) {
                setInnerLeftRear(other.getInnerLeftRear());
            }
            // Unknown fields are appended, so they accumulate over repeated merges.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public final boolean isInitialized() {
            if (!hasTimestamp()) {
                return false;
            }
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            TirePressureMessage parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partial message is still merged in the finally block before
                // rethrowing, so fields read before the fault stay in the builder.
                parsedMessage = (TirePressureMessage) e.getUnfinishedMessage();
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
