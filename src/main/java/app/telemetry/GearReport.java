/*
 * Holds a protobuf-lite message with a required unsigned 64-bit timestamp (field 1) and an
 * optional GearEnum (field 2), plus any unrecognised bytes kept verbatim. Raw bytes come in
 * through PARSER, which runs the private stream constructor. Values come in through
 * GearReportBuilder, whose buildPartial copies fields and presence bits into a new instance. Both
 * sides track presence in bitField0_, with bit 1 for the timestamp and bit 2 for the gear, and
 * only present fields are sized and written. The message exposes getters but no setters, and it
 * caches its serialized size and required-field check on first use.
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

public final class GearReport extends GeneratedMessageLite implements GearReportOrBuilder {
    /**
     * Every parse goes through the private stream constructor, and parsePartialFrom does not check
     * that the required timestamp is present.
     */
    public static Parser<GearReport> PARSER = new AbstractParser<GearReport>() {
        public GearReport parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new GearReport(input, extensionRegistry);
        }
    };
    /**
     * Shared empty instance, made by the no-init constructor so no stream is read; the static
     * block below gives it defaults. Its presence bits are zero, so hasTimestamp is false and
     * isInitialized is false.
     */
    private static final GearReport defaultInstance = new GearReport(true);
    /**
     * Presence bits: 1 means a timestamp was read or set, 2 means a gear was.
     */
    private int bitField0_;
    private GearEnum gear_;
    /**
     * Cached result of isInitialized: -1 not yet computed, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = (byte) -1;
    /**
     * Cached byte count from getSerializedSize; -1 means not yet computed.
     */
    private int memoizedSerializedSize = -1;
    private long timestamp_;
    /**
     * Bytes of fields this class does not decode; writeTo writes them back after the known fields.
     */
    private final ByteString unknownFields;

    /**
     * Mutable builder with the same bit layout as the message; setters set a bit and a value, and
     * buildPartial copies both into a fresh GearReport.
     */
    public static final class GearReportBuilder extends GeneratedMessageLite.Builder implements GearReportOrBuilder {
        private int bitField0_;
        private GearEnum gear_ = GearEnum.GEAR_NEUTRAL;
        private long timestamp_;

        private GearReportBuilder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
        }

        private static GearReportBuilder create() {
            return new GearReportBuilder();
        }

        @Override
        public GearReportBuilder clear() {
            super.clear();
            this.timestamp_ = 0;
            // -2 is ~1, clearing the timestamp presence bit; -3 below is ~2, clearing the gear
            // bit.
            this.bitField0_ &= -2;
            this.gear_ = GearEnum.GEAR_NEUTRAL;
            this.bitField0_ &= -3;
            return this;
        }

        @Override
        public GearReportBuilder clone() {
            // Copies by snapshotting into a message and merging that into a new builder, so
            // present fields and unknown bytes carry over.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public GearReport getDefaultInstanceForType() {
            return GearReport.getDefaultInstance();
        }

        public final boolean isInitialized() {
            // Only the timestamp is required; the gear may be absent.
            return hasTimestamp();
        }

        @Override
        public GearReportBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            GearReport parsedMessage = null;
            try {
                parsedMessage = GearReport.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The stream constructor attaches its partly filled message to the exception; it
                // is kept for the finally block while the exception still propagates.
                parsedMessage = (GearReport) e.getUnfinishedMessage();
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
        public GearReportBuilder mergeFrom(GeneratedMessageLite other) {
            // Any other message type fails the cast with ClassCastException.
            return mergeFrom((GearReport) other);
        }

        public GearReportBuilder mergeFrom(GearReport other) {
            // Identity check: merging the shared default would change nothing, so it returns
            // early.
            if (other == GearReport.getDefaultInstance()) {
                return this;
            }
            // Only fields present in other overwrite this builder, and absent ones keep their
            // current values. For example, a builder with timestamp 5 merged with a message
            // holding only a gear keeps timestamp 5.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasGear()) {
                setGear(other.getGear());
            }
            // Unknown bytes accumulate, this builder's first and then other's.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public boolean hasTimestamp() {
            return (this.bitField0_ & 1) == 1;
        }

        public GearReportBuilder setTimestamp(long value) {
            this.bitField0_ |= 1;
            this.timestamp_ = value;
            return this;
        }

        /**
         * Null is rejected with NullPointerException before the presence bit or the value changes.
         */
        public GearReportBuilder setGear(GearEnum value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.gear_ = value;
                return this;
            }
            throw new NullPointerException();
        }

        public GearReport build() {
            GearReport result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            // newUninitializedMessageException only builds the exception, so it is thrown here.
            throw super.newUninitializedMessageException(result);
        }

        @Override
        public GearReport buildPartial() {
            // Values are copied whatever the bits say, but only set bits carry over. An unset
            // timestamp therefore arrives as 0 with hasTimestamp false.
            int to_bitField0_ = 1;
            GearReport result = new GearReport(this);
            int from_bitField0_ = this.bitField0_;
            if ((from_bitField0_ & 1) != 1) {
                to_bitField0_ = 0;
            }
            result.timestamp_ = this.timestamp_;
            if ((from_bitField0_ & 2) == 2) {
                to_bitField0_ |= 2;
            }
            result.gear_ = this.gear_;
            result.bitField0_ = to_bitField0_;
            return result;
        }
    }

    static {
        // Runs after defaultInstance is created above, giving it timestamp 0 and GEAR_NEUTRAL.
        defaultInstance.initFields();
    }

    private GearReport(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; fields stay at Java defaults until the static block runs
     * initFields.
     */
    private GearReport(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static GearReport getDefaultInstance() {
        return defaultInstance;
    }

    public GearReport getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Reads tags until the input ends (tag 0) or an end-group tag appears. Known fields are
     * stored, and everything else is copied into unknownFields.
     */
    private GearReport(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        boolean done = false;
        try {
            while (!done) {
                // A tag is the field number shifted left three bits, ORed with the wire type, so 8
                // is field 1 as a varint and 16 is field 2 as a varint. These fields sent with
                // another wire type fall to default.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        this.bitField0_ |= 1;
                        // A uint64 above Long.MAX_VALUE comes back as a negative long.
                        this.timestamp_ = input.readUInt64();
                        break;
                    case 16:
                        int rawValue = input.readEnum();
                        GearEnum value = GearEnum.forNumber(rawValue);
                        // Null means forNumber has no constant for rawValue; gear_ and its
                        // presence bit keep their prior state.
                        if (value == null) {
                            // Unknown enum numbers are kept as unknown fields
                            unknownFieldsCodedOutput.writeRawVarint32(tag);
                            unknownFieldsCodedOutput.writeRawVarint32(rawValue);
                            break;
                        }
                        this.bitField0_ |= 2;
                        this.gear_ = value;
                        break;
                    default:
                        // parseUnknownField copies the field to the unknown buffer and returns
                        // false on an end-group tag, which ends the loop.
                        if (parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            break;
                        }
                        done = true;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching this lets the builder's mergeFrom keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e2) {
            // Other I/O errors are wrapped so callers see one exception type, with the partial
            // message attached.
            throw new InvalidProtocolBufferException(e2.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // Flush errors are swallowed; unknownFields is still set from whatever reached the
                // buffer, on success and on failure.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e3) {
            } finally {
                this.unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    @Override
    public Parser<GearReport> getParserForType() {
        return PARSER;
    }

    /**
     * Defaults the getters return when a field is absent: timestamp 0 and gear GEAR_NEUTRAL.
     */
    private void initFields() {
        this.timestamp_ = 0;
        this.gear_ = GearEnum.GEAR_NEUTRAL;
    }

    public boolean hasTimestamp() {
        return (this.bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return this.timestamp_;
    }

    public boolean hasGear() {
        return (this.bitField0_ & 2) == 2;
    }

    public GearEnum getGear() {
        return this.gear_;
    }

    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        // The answer is cached, which relies on the presence bits not changing after construction.
        if (hasTimestamp()) {
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }
        this.memoizedIsInitialized = (byte) 0;
        return false;
    }

    /**
     * Adds the tag and value sizes of present fields to the unknown byte count, then caches the
     * total. For example, timestamp 300 alone takes one tag byte plus two varint bytes, giving 3.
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
            // An enum is sized as a varint of its number, so a number from 0 to 127 takes one byte
            // after the one-byte tag.
            size2 += CodedOutputStream.computeEnumSize(2, this.gear_.getNumber());
        }
        size = this.unknownFields.size() + size2;
        this.memoizedSerializedSize = size;
        return size;
    }

    public static GearReportBuilder newBuilder() {
        return GearReportBuilder.create();
    }

    public GearReportBuilder newBuilderForType() {
        return newBuilder();
    }

    public static GearReportBuilder newBuilder(GearReport prototype) {
        // Starts empty and merges the prototype, so only its present fields and unknown bytes are
        // copied.
        return newBuilder().mergeFrom(prototype);
    }

    public GearReportBuilder toBuilder() {
        return newBuilder(this);
    }

    /**
     * Java serialization writes whatever the base class returns in place of this object.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the size cache before writing; the returned value is not used here.
        getSerializedSize();
        // Known fields are written in field-number order, and unknown bytes follow them, even if
        // they were interleaved on input.
        if ((this.bitField0_ & 1) == 1) {
            output.writeUInt64(1, this.timestamp_);
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeEnum(2, this.gear_.getNumber());
        }
        output.writeRawBytes(this.unknownFields);
    }
}
