/*
 * Holds an archive header's per-section counts and its run and track ids as an immutable
 * protocol-buffer lite message, with a mutable Builder for writing one. Reading goes through
 * PARSER. Its stream constructor decodes each varint field by tag into a value and a presence bit
 * in bitField0_, and copies any other field into unknownFields. Writing goes through writeTo,
 * which emits only the present fields in field-number order and then the kept unknown bytes.
 * getSerializedSize must test the same bits and field numbers as writeTo, because a
 * length-delimited write uses that size as its prefix.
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
 * Header of the run and track archives, written length-delimited after the version byte. Each
 * count field has the number of the section marker whose messages it counts (10: locations, the
 * only count a track archive carries); runId is field 25, trackId field 26. No field is required.
 */
public final class ArchiveMetadata extends GeneratedMessageLite {
    /**
     * Every parse builds a fresh message through the stream constructor. "Partial" means no
     * required-field check, and this message has no required fields, so partial and full parses
     * give the same result.
     */
    public static Parser<ArchiveMetadata> PARSER = new AbstractParser<ArchiveMetadata>() {
        public ArchiveMetadata parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ArchiveMetadata(input, extensionRegistry);
        }
    };
    /**
     * Shared empty message: every value is zero and bitField0_ is 0, so every has-method returns
     * false. Builder.mergeFrom compares against this exact instance to skip merging.
     */
    private static final ArchiveMetadata defaultInstance;

    static {
        // The noInit constructor leaves the values at Java defaults, and initFields then sets them
        // explicitly. The presence bits stay 0.
        defaultInstance = new ArchiveMetadata(true);
        defaultInstance.initFields();
    }

    /**
     * Raw bytes of every field this class does not decode, such as field numbers 20 to 22 or a
     * known number with a non-varint wire type. They are counted by getSerializedSize and written
     * back unchanged after the known fields, so fields from other writers survive a read and
     * rewrite.
     */
    private final ByteString unknownFields;
    /**
     * Presence bits: bit k marks the k-th field in declaration order, not the field number. Fields
     * 1 to 19 use bits 0 to 18. sampleCount (field 23) uses bit 19 (524288), record2Count uses bit
     * 20, runId bit 21 and trackId bit 22.
     */
    private int bitField0_;
    private int recordCount_;
    private int extendedRecordCount_;
    private int readingCount_;
    private int engineBoostCount_;
    private int readingRecordCount_;
    private int tokenRecordCount_;
    private int engineVacuumCount_;
    private int gearReportCount_;
    private int vehicleDataPointCount_;
    private int locationCount_;
    private int valueRecordCount_;
    private int countRecordCount_;
    private int measurementCount_;
    private int settingsCount_;
    private int signedReadingCount_;
    private int countRecord2Count_;
    private int tirePressureCount_;
    private int sampleRecordCount_;
    private int wheelDataCount_;
    private int sampleCount_;
    private int record2Count_;
    private long runId_;
    private long trackId_;
    private byte memoizedIsInitialized = -1;
    /**
     * -1 means not yet computed. The values cannot change after construction, so the first
     * computed size is reused by every later call.
     */
    private int memoizedSerializedSize = -1;

    /**
     * Reads tags until readTag returns 0 at the end of the input, or until parseUnknownField
     * returns false. A repeated field overwrites the earlier value, so the last occurrence wins.
     * Any failure still leaves unknownFields assigned, through the finally block.
     */
    private ArchiveMetadata(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        initFields();
        // Unrecognised fields are re-encoded into this in-memory buffer as they are met, keeping
        // their original order.
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // A tag is the field number shifted left by 3, joined with the wire type. All
                // known fields are varints (type 0), so tag 8 is field 1 and tag 200 is field 25.
                // A known field number sent with another wire type gives a different tag and falls
                // to default.
                int tag = input.readTag();
                // The default branch sits before the numbered cases, but a Java switch matches by
                // value, so its position has no effect on which tag reaches it.
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // False marks an end-group tag, which ends this message. Otherwise the
                        // field has been copied into the unknown-field buffer.
                        if (!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        bitField0_ |= 1;
                        // readInt32 reads a varint and keeps the low 32 bits, so a negative count
                        // round-trips as written.
                        recordCount_ = input.readInt32();
                        break;
                    }
                    case 16: {
                        bitField0_ |= 2;
                        extendedRecordCount_ = input.readInt32();
                        break;
                    }
                    case 24: {
                        bitField0_ |= 4;
                        readingCount_ = input.readInt32();
                        break;
                    }
                    case 32: {
                        bitField0_ |= 8;
                        engineBoostCount_ = input.readInt32();
                        break;
                    }
                    case 40: {
                        bitField0_ |= 16;
                        readingRecordCount_ = input.readInt32();
                        break;
                    }
                    case 48: {
                        bitField0_ |= 32;
                        tokenRecordCount_ = input.readInt32();
                        break;
                    }
                    case 56: {
                        bitField0_ |= 64;
                        engineVacuumCount_ = input.readInt32();
                        break;
                    }
                    case 64: {
                        bitField0_ |= 128;
                        gearReportCount_ = input.readInt32();
                        break;
                    }
                    case 72: {
                        bitField0_ |= 256;
                        vehicleDataPointCount_ = input.readInt32();
                        break;
                    }
                    case 80: {
                        bitField0_ |= 512;
                        locationCount_ = input.readInt32();
                        break;
                    }
                    case 88: {
                        bitField0_ |= 1024;
                        valueRecordCount_ = input.readInt32();
                        break;
                    }
                    case 96: {
                        bitField0_ |= 2048;
                        countRecordCount_ = input.readInt32();
                        break;
                    }
                    case 104: {
                        bitField0_ |= 4096;
                        measurementCount_ = input.readInt32();
                        break;
                    }
                    case 112: {
                        bitField0_ |= 8192;
                        settingsCount_ = input.readInt32();
                        break;
                    }
                    case 120: {
                        bitField0_ |= 16384;
                        signedReadingCount_ = input.readInt32();
                        break;
                    }
                    case 128: {
                        bitField0_ |= 32768;
                        countRecord2Count_ = input.readInt32();
                        break;
                    }
                    case 136: {
                        bitField0_ |= 65536;
                        tirePressureCount_ = input.readInt32();
                        break;
                    }
                    case 144: {
                        bitField0_ |= 131072;
                        sampleRecordCount_ = input.readInt32();
                        break;
                    }
                    case 152: {
                        bitField0_ |= 262144;
                        wheelDataCount_ = input.readInt32();
                        break;
                    }
                    // Tag 184 is field 23 (184 = 23 × 8). Fields 20 to 22 have no case, so they go
                    // to default and end up in unknownFields.
                    case 184: {
                        bitField0_ |= 524288;
                        sampleCount_ = input.readInt32();
                        break;
                    }
                    case 192: {
                        bitField0_ |= 1048576;
                        record2Count_ = input.readInt32();
                        break;
                    }
                    // runId is field 25 (200 = 25 × 8), read as a 64-bit varint. trackId below is
                    // field 26 (208).
                    case 200: {
                        bitField0_ |= 2097152;
                        runId_ = input.readInt64();
                        break;
                    }
                    case 208: {
                        bitField0_ |= 4194304;
                        trackId_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception. Builder.mergeFrom uses it to
            // keep the fields read before the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is rethrown as the protocol exception type, with the same
            // partial message attached.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // The coded stream buffers internally. Without the flush, the last unknown fields
                // would be missing from the buffer when it is turned into bytes.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                // Placed in an inner finally so the final field is assigned even if the flush
                // fails.
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * Takes only the unknown fields from the builder. buildPartial then copies the values and the
     * presence bits itself.
     */
    private ArchiveMetadata(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance. No bits are set and no unknown fields are kept.
     */
    private ArchiveMetadata(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static ArchiveMetadata getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Sets every value to zero. The presence bits are not touched, so after this call a getter
     * returns 0 and the matching has-method still reports whatever bitField0_ holds.
     */
    private void initFields() {
        recordCount_ = 0;
        extendedRecordCount_ = 0;
        readingCount_ = 0;
        engineBoostCount_ = 0;
        readingRecordCount_ = 0;
        tokenRecordCount_ = 0;
        engineVacuumCount_ = 0;
        gearReportCount_ = 0;
        vehicleDataPointCount_ = 0;
        locationCount_ = 0;
        valueRecordCount_ = 0;
        countRecordCount_ = 0;
        measurementCount_ = 0;
        settingsCount_ = 0;
        signedReadingCount_ = 0;
        countRecord2Count_ = 0;
        tirePressureCount_ = 0;
        sampleRecordCount_ = 0;
        wheelDataCount_ = 0;
        sampleCount_ = 0;
        record2Count_ = 0;
        runId_ = 0L;
        trackId_ = 0L;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    /**
     * Starts from the prototype's present fields and unknown bytes. Absent fields stay unset in
     * the new builder.
     */
    public static Builder newBuilder(ArchiveMetadata prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    /**
     * Presence is tracked apart from the value, so a count of 0 written explicitly reads as
     * present, while a missing field also reads as 0 from its getter.
     */
    public boolean hasRecordCount() {
        return (bitField0_ & 1) == 1;
    }

    public int getRecordCount() {
        return recordCount_;
    }

    public boolean hasExtendedRecordCount() {
        return (bitField0_ & 2) == 2;
    }

    public int getExtendedRecordCount() {
        return extendedRecordCount_;
    }

    public boolean hasReadingCount() {
        return (bitField0_ & 4) == 4;
    }

    public int getReadingCount() {
        return readingCount_;
    }

    public boolean hasEngineBoostCount() {
        return (bitField0_ & 8) == 8;
    }

    public int getEngineBoostCount() {
        return engineBoostCount_;
    }

    public boolean hasReadingRecordCount() {
        return (bitField0_ & 16) == 16;
    }

    public int getReadingRecordCount() {
        return readingRecordCount_;
    }

    public boolean hasTokenRecordCount() {
        return (bitField0_ & 32) == 32;
    }

    public int getTokenRecordCount() {
        return tokenRecordCount_;
    }

    public boolean hasEngineVacuumCount() {
        return (bitField0_ & 64) == 64;
    }

    public int getEngineVacuumCount() {
        return engineVacuumCount_;
    }

    public boolean hasGearReportCount() {
        return (bitField0_ & 128) == 128;
    }

    public int getGearReportCount() {
        return gearReportCount_;
    }

    public boolean hasVehicleDataPointCount() {
        return (bitField0_ & 256) == 256;
    }

    public int getVehicleDataPointCount() {
        return vehicleDataPointCount_;
    }

    public boolean hasLocationCount() {
        return (bitField0_ & 512) == 512;
    }

    public int getLocationCount() {
        return locationCount_;
    }

    public boolean hasValueRecordCount() {
        return (bitField0_ & 1024) == 1024;
    }

    public int getValueRecordCount() {
        return valueRecordCount_;
    }

    public boolean hasCountRecordCount() {
        return (bitField0_ & 2048) == 2048;
    }

    public int getCountRecordCount() {
        return countRecordCount_;
    }

    public boolean hasMeasurementCount() {
        return (bitField0_ & 4096) == 4096;
    }

    public int getMeasurementCount() {
        return measurementCount_;
    }

    public boolean hasSettingsCount() {
        return (bitField0_ & 8192) == 8192;
    }

    public int getSettingsCount() {
        return settingsCount_;
    }

    public boolean hasSignedReadingCount() {
        return (bitField0_ & 16384) == 16384;
    }

    public int getSignedReadingCount() {
        return signedReadingCount_;
    }

    public boolean hasCountRecord2Count() {
        return (bitField0_ & 32768) == 32768;
    }

    public int getCountRecord2Count() {
        return countRecord2Count_;
    }

    public boolean hasTirePressureCount() {
        return (bitField0_ & 65536) == 65536;
    }

    public int getTirePressureCount() {
        return tirePressureCount_;
    }

    public boolean hasSampleRecordCount() {
        return (bitField0_ & 131072) == 131072;
    }

    public int getSampleRecordCount() {
        return sampleRecordCount_;
    }

    public boolean hasWheelDataCount() {
        return (bitField0_ & 262144) == 262144;
    }

    public int getWheelDataCount() {
        return wheelDataCount_;
    }

    public boolean hasSampleCount() {
        return (bitField0_ & 524288) == 524288;
    }

    public int getSampleCount() {
        return sampleCount_;
    }

    public boolean hasRecord2Count() {
        return (bitField0_ & 1048576) == 1048576;
    }

    public int getRecord2Count() {
        return record2Count_;
    }

    /**
     * Bit 21 (2097152) belongs to field 25. Bit and field number are not the same from sampleCount
     * on.
     */
    public boolean hasRunId() {
        return (bitField0_ & 2097152) == 2097152;
    }

    public long getRunId() {
        return runId_;
    }

    public boolean hasTrackId() {
        return (bitField0_ & 4194304) == 4194304;
    }

    public long getTrackId() {
        return trackId_;
    }

    @Override
    public ArchiveMetadata getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<ArchiveMetadata> getParserForType() {
        return PARSER;
    }

    /**
     * Sums, for each present field, the tag size plus the varint size of the value. Example: only
     * recordCount = 5 gives 1 tag byte plus 1 value byte, a total of 2. Fields 16 and up need a
     * 2-byte tag; for example, field 17 has tag 136, which is at least 128. A negative int32 takes
     * 10 value bytes because it is sign-extended to 64 bits.
     */
    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // The bit tests and field numbers here must match writeTo exactly, or the cached size will
        // not match the bytes written.
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeInt32Size(1, recordCount_);
        }
        if ((bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, extendedRecordCount_);
        }
        if ((bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeInt32Size(3, readingCount_);
        }
        if ((bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeInt32Size(4, engineBoostCount_);
        }
        if ((bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeInt32Size(5, readingRecordCount_);
        }
        if ((bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeInt32Size(6, tokenRecordCount_);
        }
        if ((bitField0_ & 64) == 64) {
            size += CodedOutputStream.computeInt32Size(7, engineVacuumCount_);
        }
        if ((bitField0_ & 128) == 128) {
            size += CodedOutputStream.computeInt32Size(8, gearReportCount_);
        }
        if ((bitField0_ & 256) == 256) {
            size += CodedOutputStream.computeInt32Size(9, vehicleDataPointCount_);
        }
        if ((bitField0_ & 512) == 512) {
            size += CodedOutputStream.computeInt32Size(10, locationCount_);
        }
        if ((bitField0_ & 1024) == 1024) {
            size += CodedOutputStream.computeInt32Size(11, valueRecordCount_);
        }
        if ((bitField0_ & 2048) == 2048) {
            size += CodedOutputStream.computeInt32Size(12, countRecordCount_);
        }
        if ((bitField0_ & 4096) == 4096) {
            size += CodedOutputStream.computeInt32Size(13, measurementCount_);
        }
        if ((bitField0_ & 8192) == 8192) {
            size += CodedOutputStream.computeInt32Size(14, settingsCount_);
        }
        if ((bitField0_ & 16384) == 16384) {
            size += CodedOutputStream.computeInt32Size(15, signedReadingCount_);
        }
        if ((bitField0_ & 32768) == 32768) {
            size += CodedOutputStream.computeInt32Size(16, countRecord2Count_);
        }
        if ((bitField0_ & 65536) == 65536) {
            size += CodedOutputStream.computeInt32Size(17, tirePressureCount_);
        }
        if ((bitField0_ & 131072) == 131072) {
            size += CodedOutputStream.computeInt32Size(18, sampleRecordCount_);
        }
        if ((bitField0_ & 262144) == 262144) {
            size += CodedOutputStream.computeInt32Size(19, wheelDataCount_);
        }
        if ((bitField0_ & 524288) == 524288) {
            size += CodedOutputStream.computeInt32Size(23, sampleCount_);
        }
        if ((bitField0_ & 1048576) == 1048576) {
            size += CodedOutputStream.computeInt32Size(24, record2Count_);
        }
        if ((bitField0_ & 2097152) == 2097152) {
            // Example: runId = 300 gives tag 200 (2 bytes) plus the varint of 300 (2 bytes), a
            // total of 4.
            size += CodedOutputStream.computeInt64Size(25, runId_);
        }
        if ((bitField0_ & 4194304) == 4194304) {
            size += CodedOutputStream.computeInt64Size(26, trackId_);
        }
        // Unknown fields are counted by their raw length because writeTo copies them as-is.
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * There are no required fields, so every message, even an empty or partly parsed one, counts
     * as complete.
     */
    @Override
    public final boolean isInitialized() {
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

    /**
     * Java serialization of this message uses whatever replacement object the base class supplies.
     */
    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * The size is computed first so it is cached before any bytes go out. Fields are written in
     * ascending field number, and the unknown bytes always come last. A message read with unknown
     * fields in the middle is therefore rewritten with them at the end.
     */
    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
            output.writeInt32(1, recordCount_);
        }
        if ((bitField0_ & 2) == 2) {
            output.writeInt32(2, extendedRecordCount_);
        }
        if ((bitField0_ & 4) == 4) {
            output.writeInt32(3, readingCount_);
        }
        if ((bitField0_ & 8) == 8) {
            output.writeInt32(4, engineBoostCount_);
        }
        if ((bitField0_ & 16) == 16) {
            output.writeInt32(5, readingRecordCount_);
        }
        if ((bitField0_ & 32) == 32) {
            output.writeInt32(6, tokenRecordCount_);
        }
        if ((bitField0_ & 64) == 64) {
            output.writeInt32(7, engineVacuumCount_);
        }
        if ((bitField0_ & 128) == 128) {
            output.writeInt32(8, gearReportCount_);
        }
        if ((bitField0_ & 256) == 256) {
            output.writeInt32(9, vehicleDataPointCount_);
        }
        if ((bitField0_ & 512) == 512) {
            output.writeInt32(10, locationCount_);
        }
        if ((bitField0_ & 1024) == 1024) {
            output.writeInt32(11, valueRecordCount_);
        }
        if ((bitField0_ & 2048) == 2048) {
            output.writeInt32(12, countRecordCount_);
        }
        if ((bitField0_ & 4096) == 4096) {
            output.writeInt32(13, measurementCount_);
        }
        if ((bitField0_ & 8192) == 8192) {
            output.writeInt32(14, settingsCount_);
        }
        if ((bitField0_ & 16384) == 16384) {
            output.writeInt32(15, signedReadingCount_);
        }
        if ((bitField0_ & 32768) == 32768) {
            output.writeInt32(16, countRecord2Count_);
        }
        if ((bitField0_ & 65536) == 65536) {
            output.writeInt32(17, tirePressureCount_);
        }
        if ((bitField0_ & 131072) == 131072) {
            output.writeInt32(18, sampleRecordCount_);
        }
        if ((bitField0_ & 262144) == 262144) {
            output.writeInt32(19, wheelDataCount_);
        }
        if ((bitField0_ & 524288) == 524288) {
            output.writeInt32(23, sampleCount_);
        }
        if ((bitField0_ & 1048576) == 1048576) {
            output.writeInt32(24, record2Count_);
        }
        if ((bitField0_ & 2097152) == 2097152) {
            output.writeInt64(25, runId_);
        }
        if ((bitField0_ & 4194304) == 4194304) {
            output.writeInt64(26, trackId_);
        }
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable mirror of the message fields. Each setter stores the value and sets the same
     * presence bit the message uses. No setter clears a single field; only clear() resets
     * anything.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<ArchiveMetadata, Builder> {
        private int bitField0_;
        private int recordCount_;
        private int extendedRecordCount_;
        private int readingCount_;
        private int engineBoostCount_;
        private int readingRecordCount_;
        private int tokenRecordCount_;
        private int engineVacuumCount_;
        private int gearReportCount_;
        private int vehicleDataPointCount_;
        private int locationCount_;
        private int valueRecordCount_;
        private int countRecordCount_;
        private int measurementCount_;
        private int settingsCount_;
        private int signedReadingCount_;
        private int countRecord2Count_;
        private int tirePressureCount_;
        private int sampleRecordCount_;
        private int wheelDataCount_;
        private int sampleCount_;
        private int record2Count_;
        private long runId_;
        private long trackId_;

        /**
         * Reached through newBuilder or toBuilder, which go through create.
         */
        private Builder() {
        }

        private static Builder create() {
            return new Builder();
        }

        /**
         * Setting 0 still marks the field present, so setRecordCount(0) makes writeTo emit the two
         * bytes for tag 8 and value 0.
         */
        public Builder setRecordCount(int value) {
            bitField0_ |= 1;
            recordCount_ = value;
            return this;
        }

        public Builder setExtendedRecordCount(int value) {
            bitField0_ |= 2;
            extendedRecordCount_ = value;
            return this;
        }

        public Builder setReadingCount(int value) {
            bitField0_ |= 4;
            readingCount_ = value;
            return this;
        }

        public Builder setEngineBoostCount(int value) {
            bitField0_ |= 8;
            engineBoostCount_ = value;
            return this;
        }

        public Builder setReadingRecordCount(int value) {
            bitField0_ |= 16;
            readingRecordCount_ = value;
            return this;
        }

        public Builder setTokenRecordCount(int value) {
            bitField0_ |= 32;
            tokenRecordCount_ = value;
            return this;
        }

        public Builder setEngineVacuumCount(int value) {
            bitField0_ |= 64;
            engineVacuumCount_ = value;
            return this;
        }

        public Builder setGearReportCount(int value) {
            bitField0_ |= 128;
            gearReportCount_ = value;
            return this;
        }

        public Builder setVehicleDataPointCount(int value) {
            bitField0_ |= 256;
            vehicleDataPointCount_ = value;
            return this;
        }

        public Builder setLocationCount(int value) {
            bitField0_ |= 512;
            locationCount_ = value;
            return this;
        }

        public Builder setValueRecordCount(int value) {
            bitField0_ |= 1024;
            valueRecordCount_ = value;
            return this;
        }

        public Builder setCountRecordCount(int value) {
            bitField0_ |= 2048;
            countRecordCount_ = value;
            return this;
        }

        public Builder setMeasurementCount(int value) {
            bitField0_ |= 4096;
            measurementCount_ = value;
            return this;
        }

        public Builder setSettingsCount(int value) {
            bitField0_ |= 8192;
            settingsCount_ = value;
            return this;
        }

        public Builder setSignedReadingCount(int value) {
            bitField0_ |= 16384;
            signedReadingCount_ = value;
            return this;
        }

        public Builder setCountRecord2Count(int value) {
            bitField0_ |= 32768;
            countRecord2Count_ = value;
            return this;
        }

        public Builder setTirePressureCount(int value) {
            bitField0_ |= 65536;
            tirePressureCount_ = value;
            return this;
        }

        public Builder setSampleRecordCount(int value) {
            bitField0_ |= 131072;
            sampleRecordCount_ = value;
            return this;
        }

        public Builder setWheelDataCount(int value) {
            bitField0_ |= 262144;
            wheelDataCount_ = value;
            return this;
        }

        public Builder setSampleCount(int value) {
            bitField0_ |= 524288;
            sampleCount_ = value;
            return this;
        }

        public Builder setRecord2Count(int value) {
            bitField0_ |= 1048576;
            record2Count_ = value;
            return this;
        }

        public Builder setRunId(long value) {
            bitField0_ |= 2097152;
            runId_ = value;
            return this;
        }

        public Builder setTrackId(long value) {
            bitField0_ |= 4194304;
            trackId_ = value;
            return this;
        }

        /**
         * Zeroes every value and also drops every presence bit, so a built message afterwards
         * writes no known fields.
         */
        @Override
        public Builder clear() {
            super.clear();
            recordCount_ = 0;
            extendedRecordCount_ = 0;
            readingCount_ = 0;
            engineBoostCount_ = 0;
            readingRecordCount_ = 0;
            tokenRecordCount_ = 0;
            engineVacuumCount_ = 0;
            gearReportCount_ = 0;
            vehicleDataPointCount_ = 0;
            locationCount_ = 0;
            valueRecordCount_ = 0;
            countRecordCount_ = 0;
            measurementCount_ = 0;
            settingsCount_ = 0;
            signedReadingCount_ = 0;
            countRecord2Count_ = 0;
            tirePressureCount_ = 0;
            sampleRecordCount_ = 0;
            wheelDataCount_ = 0;
            sampleCount_ = 0;
            record2Count_ = 0;
            runId_ = 0L;
            trackId_ = 0L;
            bitField0_ = 0;
            return this;
        }

        /**
         * Snapshots the current state and merges it into a new builder. mergeFrom copies only
         * present fields, so the presence bits carry over exactly.
         */
        @Override
        public Builder clone() {
            return create().mergeFrom(buildPartial());
        }

        @Override
        public ArchiveMetadata getDefaultInstanceForType() {
            return ArchiveMetadata.getDefaultInstance();
        }

        /**
         * isInitialized is always true, so this never throws and gives the same result as
         * buildPartial.
         */
        @Override
        public ArchiveMetadata build() {
            ArchiveMetadata result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * Copies values and presence bits into a new message. All fields are primitives, so later
         * setter calls on this builder do not affect a message already built.
         */
        public ArchiveMetadata buildPartial() {
            ArchiveMetadata result = new ArchiveMetadata(this);
            result.recordCount_ = recordCount_;
            result.extendedRecordCount_ = extendedRecordCount_;
            result.readingCount_ = readingCount_;
            result.engineBoostCount_ = engineBoostCount_;
            result.readingRecordCount_ = readingRecordCount_;
            result.tokenRecordCount_ = tokenRecordCount_;
            result.engineVacuumCount_ = engineVacuumCount_;
            result.gearReportCount_ = gearReportCount_;
            result.vehicleDataPointCount_ = vehicleDataPointCount_;
            result.locationCount_ = locationCount_;
            result.valueRecordCount_ = valueRecordCount_;
            result.countRecordCount_ = countRecordCount_;
            result.measurementCount_ = measurementCount_;
            result.settingsCount_ = settingsCount_;
            result.signedReadingCount_ = signedReadingCount_;
            result.countRecord2Count_ = countRecord2Count_;
            result.tirePressureCount_ = tirePressureCount_;
            result.sampleRecordCount_ = sampleRecordCount_;
            result.wheelDataCount_ = wheelDataCount_;
            result.sampleCount_ = sampleCount_;
            result.record2Count_ = record2Count_;
            result.runId_ = runId_;
            result.trackId_ = trackId_;
            result.bitField0_ = bitField0_;
            return result;
        }

        /**
         * Fields present in other overwrite this builder's values; fields absent in other leave
         * them alone. Unknown bytes are appended rather than replaced, so merging the same message
         * twice doubles its unknown fields.
         */
        @Override
        public Builder mergeFrom(ArchiveMetadata other) {
            // The default instance has no present fields and no unknown bytes, so merging it would
            // change nothing.
            if (other == ArchiveMetadata.getDefaultInstance()) return this;
            if (other.hasRecordCount()) {
                setRecordCount(other.getRecordCount());
            }
            if (other.hasExtendedRecordCount()) {
                setExtendedRecordCount(other.getExtendedRecordCount());
            }
            if (other.hasReadingCount()) {
                setReadingCount(other.getReadingCount());
            }
            if (other.hasEngineBoostCount()) {
                setEngineBoostCount(other.getEngineBoostCount());
            }
            if (other.hasReadingRecordCount()) {
                setReadingRecordCount(other.getReadingRecordCount());
            }
            if (other.hasTokenRecordCount()) {
                setTokenRecordCount(other.getTokenRecordCount());
            }
            if (other.hasEngineVacuumCount()) {
                setEngineVacuumCount(other.getEngineVacuumCount());
            }
            if (other.hasGearReportCount()) {
                setGearReportCount(other.getGearReportCount());
            }
            if (other.hasVehicleDataPointCount()) {
                setVehicleDataPointCount(other.getVehicleDataPointCount());
            }
            if (other.hasLocationCount()) {
                setLocationCount(other.getLocationCount());
            }
            if (other.hasValueRecordCount()) {
                setValueRecordCount(other.getValueRecordCount());
            }
            if (other.hasCountRecordCount()) {
                setCountRecordCount(other.getCountRecordCount());
            }
            if (other.hasMeasurementCount()) {
                setMeasurementCount(other.getMeasurementCount());
            }
            if (other.hasSettingsCount()) {
                setSettingsCount(other.getSettingsCount());
            }
            if (other.hasSignedReadingCount()) {
                setSignedReadingCount(other.getSignedReadingCount());
            }
            if (other.hasCountRecord2Count()) {
                setCountRecord2Count(other.getCountRecord2Count());
            }
            if (other.hasTirePressureCount()) {
                setTirePressureCount(other.getTirePressureCount());
            }
            if (other.hasSampleRecordCount()) {
                setSampleRecordCount(other.getSampleRecordCount());
            }
            if (other.hasWheelDataCount()) {
                setWheelDataCount(other.getWheelDataCount());
            }
            if (other.hasSampleCount()) {
                setSampleCount(other.getSampleCount());
            }
            if (other.hasRecord2Count()) {
                setRecord2Count(other.getRecord2Count());
            }
            if (other.hasRunId()) {
                setRunId(other.getRunId());
            }
            if (other.hasTrackId()) {
                setTrackId(other.getTrackId());
            }
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Parses a whole message first, then merges it. On a parse failure, the partly read
         * message is still merged before the exception is rethrown, so the builder keeps whatever
         * fields were decoded.
         */
        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            ArchiveMetadata parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ArchiveMetadata) e.getUnfinishedMessage();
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
