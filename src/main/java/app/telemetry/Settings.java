/*
 * Holds one speed sample as an immutable protobuf lite message with a required timestamp, an int32
 * level and two flags, and converts it to and from wire bytes. PARSER hands the stream to a
 * private constructor that reads tags until the input ends, setting one presence bit per field
 * seen and keeping unknown fields as raw bytes. SettingsBuilder mirrors the fields and bits; build
 * refuses a missing timestamp while buildPartial does not. Size and completeness are computed once
 * and cached in the instance.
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
 * Speed sample (DataType SPEED, archive marker 14): level is km/h times 10, enabled tells whether
 * cruise control is engaged and visible whether a cruise set speed is shown. Field 1, the
 * timestamp in microseconds, is required.
 */
public final class Settings extends GeneratedMessageLite {
    /**
     * All parsing enters here; the builder's stream merge and getParserForType both reuse this
     * instance.
     */
    public static Parser<Settings> PARSER = new AbstractParser<Settings>() {
        public Settings parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Settings(input, extensionRegistry);
        }
    };
    /**
     * Empty message with all presence bits clear, created once at class load; builders skip
     * merging it by identity.
     */
    private static final Settings defaultInstance;

    static {
        defaultInstance = new Settings(true);
        defaultInstance.initFields();
    }

    /**
     * Bytes of unrecognised fields, written back unchanged after the four known fields.
     */
    private final ByteString unknownFields;
    /**
     * Presence bits: 1 timestamp, 2 level, 4 enabled, 8 visible. A field whose bit is clear is
     * neither counted in the size nor written.
     */
    private int bitField0_;
    private long timestamp_;
    private int level_;
    /**
     * A bare false here cannot tell an absent flag from an explicit false; only bit 4 can.
     */
    private boolean enabled_;
    private boolean visible_;
    /**
     * -1 not yet checked, 0 timestamp missing, 1 complete.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * -1 until getSerializedSize first runs, then the cached byte count.
     */
    private int memoizedSerializedSize = -1;

    private Settings(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // Tags are field number times 8 plus wire type 0: 8, 16, 24 and 32 for fields 1 to
                // 4; tag 0 means end of input. A repeated field overwrites the earlier value.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Other tags are copied to the unknown-field buffer; false marks an
                        // end-group tag and stops the loop.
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
                        level_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        bitField0_ |= 4;
                        // readBool yields true for any nonzero varint, so a value of 2 on the wire
                        // reads as true and is written back as 1.
                        enabled_ = input.readBool();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 8;
                        visible_ = input.readBool();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Carries the partly read message so SettingsBuilder.mergeFrom can still merge it.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // Flushing first moves any buffered bytes into the output before toByteString, or
                // trailing unknown fields would be dropped; the inner finally sets the final field
                // even when parsing failed.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    private Settings(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private Settings(boolean noInit) {
        // Leaves all fields at Java defaults; the static block then calls initFields on it.
        this.unknownFields = ByteString.EMPTY;
    }

    public static Settings getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        timestamp_ = 0L;
        level_ = 0;
        enabled_ = false;
        visible_ = false;
    }

    public static SettingsBuilder newBuilder() {
        return SettingsBuilder.create();
    }

    public static SettingsBuilder newBuilder(Settings prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public boolean hasTimestamp() {
        return (bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return timestamp_;
    }

    public boolean hasLevel() {
        return (bitField0_ & 2) == 2;
    }

    public int getLevel() {
        return level_;
    }

    /**
     * Use this before isEnabled, which returns false both when the flag is absent and when it was
     * sent as false.
     */
    public boolean hasEnabled() {
        return (bitField0_ & 4) == 4;
    }

    public boolean isEnabled() {
        return enabled_;
    }

    /**
     * Same rule as hasEnabled: isVisible alone cannot show whether the flag was sent.
     */
    public boolean hasVisible() {
        return (bitField0_ & 8) == 8;
    }

    public boolean isVisible() {
        return visible_;
    }

    @Override
    public Settings getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<Settings> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Example: timestamp 1000000 costs 4 bytes (tag plus a three-byte varint), level 1234
        // costs 3 (tag plus two varint bytes, since 1234 is at least 128 and under 16384), and
        // each flag 2, giving 11 bytes with both flags set.
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt64Size(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, level_);
        }
        if ((bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeBoolSize(3, enabled_);
        }
        if ((bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeBoolSize(4, visible_);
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

        // Only field 1 is required; level and the flags may all be absent.
        if (!hasTimestamp()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public SettingsBuilder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public SettingsBuilder toBuilder() {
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
            output.writeInt32(2, level_);
        }
        if ((bitField0_ & 4) == 4) {
            output.writeBool(3, enabled_);
        }
        if ((bitField0_ & 8) == 8) {
            output.writeBool(4, visible_);
        }
        // Unknown fields are always emitted last, so any that came between known fields end up
        // after them.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable form of Settings using the same presence bits; it is not reset by building, so
     * further calls produce more messages from the same values.
     */
    public static final class SettingsBuilder extends GeneratedMessageLite.Builder<Settings, SettingsBuilder> {
        private int bitField0_;
        private long timestamp_;
        private int level_;
        private boolean enabled_;
        private boolean visible_;

        private SettingsBuilder() {
        }

        private static SettingsBuilder create() {
            return new SettingsBuilder();
        }

        public SettingsBuilder setTimestamp(long value) {
            bitField0_ |= 1;
            timestamp_ = value;
            return this;
        }

        public SettingsBuilder setLevel(int value) {
            bitField0_ |= 2;
            level_ = value;
            return this;
        }

        /**
         * Sets bit 4 even for false, so an explicit false is still written and survives a round
         * trip.
         */
        public SettingsBuilder setEnabled(boolean value) {
            bitField0_ |= 4;
            enabled_ = value;
            return this;
        }

        public SettingsBuilder setVisible(boolean value) {
            bitField0_ |= 8;
            visible_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        @Override
        public SettingsBuilder clear() {
            super.clear();
            timestamp_ = 0L;
            level_ = 0;
            enabled_ = false;
            visible_ = false;
            // Clearing the bits matters more than the zeroed values: with bitField0_ at 0 nothing
            // is written and hasTimestamp is false again.
            bitField0_ = 0;
            return this;
        }

        @Override
        public SettingsBuilder clone() {
            // Copies through buildPartial so cloning works while the timestamp is still unset.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Settings getDefaultInstanceForType() {
            return Settings.getDefaultInstance();
        }

        @Override
        public Settings build() {
            Settings result = buildPartial();
            if (!result.isInitialized()) {
                // Thrown only for a missing timestamp; the other three fields are optional.
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public Settings buildPartial() {
            // The constructor picks up the builder's unknown fields; values and presence bits are
            // copied after it.
            Settings result = new Settings(this);
            result.timestamp_ = timestamp_;
            result.level_ = level_;
            result.enabled_ = enabled_;
            result.visible_ = visible_;
            result.bitField0_ = bitField0_;
            return result;
        }

        @Override
        public SettingsBuilder mergeFrom(Settings other) {
            if (other == Settings.getDefaultInstance()) return this;
            // Each present field in other overwrites; absent ones keep the builder's value.
            // Merging {level 500, enabled false} into {timestamp 7, enabled true} gives timestamp
            // 7, level 500, enabled false.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasLevel()) {
                setLevel(other.getLevel());
            }
            if (other.hasEnabled()) {
                setEnabled(other.isEnabled());
            }
            if (other.hasVisible()) {
                setVisible(other.isVisible());
            }
            // Unknown fields are concatenated, so they accumulate across merges.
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
        public SettingsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Settings parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partial message is still merged in the finally block before
                // rethrowing, so everything read before the fault is kept.
                parsedMessage = (Settings) e.getUnfinishedMessage();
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
