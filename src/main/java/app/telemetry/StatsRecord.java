/*
 * Holds an immutable protobuf-lite record and converts it to and from the wire format: eleven
 * unsigned 32-bit values as fields 1 to 11 and an unsigned 64-bit timestamp as field 12. The
 * parsing constructor reads tags until the input ends, stores each known field with a presence bit
 * in bitField0, and keeps unknown fields as raw bytes that writeTo appends back.
 * StatsRecordBuilder gathers values and presence bits, and buildPartial or build copies them into
 * a new record. No field is required, so build never rejects a record, while size computation and
 * writing skip every field whose bit is clear.
 */
package app.telemetry;

import com.google.protobuf.AbstractMessageLite;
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

public final class StatsRecord extends GeneratedMessageLite
        implements StatsRecordOrBuilder {
    /**
     * Every parse runs the parsing constructor; on a failure, the exception carries the partly
     * filled record.
     */
    public static Parser<StatsRecord> PARSER = new AbstractParser<StatsRecord>() {
        public StatsRecord parsePartialFrom(CodedInputStream input,
                                            ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new StatsRecord(input, extensionRegistry);
        }
    };
    /**
     * Shared empty record with all bits clear, zero values and no unknown bytes; mergeFromRecord
     * skips it by identity.
     */
    private static final StatsRecord defaultInstance;

    static {
        defaultInstance = new StatsRecord(true);
        defaultInstance.initFields();
    }

    /**
     * Raw bytes of fields whose tags are not among those handled below, written back unchanged
     * after the known fields.
     */
    private final ByteString unknownFields;
    /**
     * Bit 0x1 << n marks field n+1 as present: 0x1 for firstValue_ through 0x400 for
     * eleventhValue_, and 0x800 for timestamp_.
     */
    private int bitField0;
    /**
     * The uint32 fields are held in Java ints, so values from 2^31 upward read back negative;
     * 4294967295 arrives as -1 and is written back as the same 5-byte varint.
     */
    private int firstValue_;
    private int secondValue_;
    private int thirdValue_;
    private int fourthValue_;
    private int fifthValue_;
    private int sixthValue_;
    private int seventhValue_;
    private int eighthValue_;
    private int ninthValue_;
    private int tenthValue_;
    private int eleventhValue_;
    /**
     * A uint64 is held in a long, so values from 2^63 upward appear negative in Java but keep
     * their bits on the wire.
     */
    private long timestamp_;
    /**
     * Tri-state cache: -1 means not yet checked and 1 means true; this class never stores 0.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;
    private StatsRecord(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Zeroes the values without touching bitField0, so a field missing from the input reads as
        // 0 and reports as unset.
        initFields();
        ByteString.Output unknownFieldsOutput =
                ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput =
                CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // readTag returns 0 at the end of input, which ends the loop.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Switch cases match by value, so default placed first does not shadow the
                    // numbered tags. Unknown tags are copied into the unknown-field stream, and a
                    // false result, as for an end-group tag, stops reading.
                    default: {
                        if (!parseUnknownField(input, unknownFieldsCodedOutput,
                                extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // Tags 8 through 96 step by 8: field n with the varint wire type has tag n <<
                    // 3, so 96 is field 12. If a field appears twice, the later value overwrites
                    // the earlier one.
                    case 8: {
                        bitField0 |= 0x00000001;
                        firstValue_ = input.readUInt32();
                        break;
                    }
                    case 16: {
                        bitField0 |= 0x00000002;
                        secondValue_ = input.readUInt32();
                        break;
                    }
                    case 24: {
                        bitField0 |= 0x00000004;
                        thirdValue_ = input.readUInt32();
                        break;
                    }
                    case 32: {
                        bitField0 |= 0x00000008;
                        fourthValue_ = input.readUInt32();
                        break;
                    }
                    case 40: {
                        bitField0 |= 0x00000010;
                        fifthValue_ = input.readUInt32();
                        break;
                    }
                    case 48: {
                        bitField0 |= 0x00000020;
                        sixthValue_ = input.readUInt32();
                        break;
                    }
                    case 56: {
                        bitField0 |= 0x00000040;
                        seventhValue_ = input.readUInt32();
                        break;
                    }
                    case 64: {
                        bitField0 |= 0x00000080;
                        eighthValue_ = input.readUInt32();
                        break;
                    }
                    case 72: {
                        bitField0 |= 0x00000100;
                        ninthValue_ = input.readUInt32();
                        break;
                    }
                    case 80: {
                        bitField0 |= 0x00000200;
                        tenthValue_ = input.readUInt32();
                        break;
                    }
                    case 88: {
                        bitField0 |= 0x00000400;
                        eleventhValue_ = input.readUInt32();
                        break;
                    }
                    case 96: {
                        bitField0 |= 0x00000800;
                        // Field 12 is read as a 64-bit varint into the long, unlike the 32-bit
                        // fields above.
                        timestamp_ = input.readUInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly parsed record travels with the exception so mergeFromStream can keep what
            // was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Non-protocol I/O errors are rewrapped into the parser's single exception type, still
            // carrying the partial record.
            throw new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this);
        } finally {
            // Runs on every exit path, so the final unknownFields is assigned even after a failure
            // or a failed flush.
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    /**
     * Used by buildPartial, which fills in the values and bits after this constructor returns.
     */
    private StatsRecord(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    /**
     * Used only for the default instance; the static block then zeroes its values.
     */
    private StatsRecord(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    /**
     * Copies only the set fields and the unknown bytes into a new builder, leaving the prototype
     * untouched.
     */
    public static StatsRecordBuilder newBuilderFrom(StatsRecord prototype) {
        StatsRecordBuilder builder = newBuilder();
        builder.mergeFromRecord(prototype);
        return builder;
    }

    public static StatsRecord getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        firstValue_ = 0;
        secondValue_ = 0;
        thirdValue_ = 0;
        fourthValue_ = 0;
        fifthValue_ = 0;
        sixthValue_ = 0;
        seventhValue_ = 0;
        eighthValue_ = 0;
        ninthValue_ = 0;
        tenthValue_ = 0;
        eleventhValue_ = 0;
        timestamp_ = 0L;
    }

    public static StatsRecordBuilder newBuilder() {
        return StatsRecordBuilder.create();
    }

    public int getEleventhValue() {
        return eleventhValue_;
    }

    public int getFirstValue() {
        return firstValue_;
    }

    public int getSixthValue() {
        return sixthValue_;
    }

    /**
     * Returns 0 when field 12 is unset; hasTimestamp tells that apart from a stored 0.
     */
    public long getTimestamp() {
        return timestamp_;
    }

    public int getFifthValue() {
        return fifthValue_;
    }

    public int getSeventhValue() {
        return seventhValue_;
    }

    public int getThirdValue() {
        return thirdValue_;
    }

    @Override
    public StatsRecord getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<StatsRecord> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        // Example: only firstValue_ set to -1 (4294967295 as a uint32) costs a 1-byte tag plus a
        // 5-byte varint, 6 bytes; a set timestamp_ of 0 still adds a tag byte and a value byte, 8
        // bytes in all.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            size += CodedOutputStream.computeUInt32Size(1, firstValue_);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            size += CodedOutputStream.computeUInt32Size(2, secondValue_);
        }
        if (((bitField0 & 0x00000004) == 0x00000004)) {
            size += CodedOutputStream.computeUInt32Size(3, thirdValue_);
        }
        if (((bitField0 & 0x00000008) == 0x00000008)) {
            size += CodedOutputStream.computeUInt32Size(4, fourthValue_);
        }
        if (((bitField0 & 0x00000010) == 0x00000010)) {
            size += CodedOutputStream.computeUInt32Size(5, fifthValue_);
        }
        if (((bitField0 & 0x00000020) == 0x00000020)) {
            size += CodedOutputStream.computeUInt32Size(6, sixthValue_);
        }
        if (((bitField0 & 0x00000040) == 0x00000040)) {
            size += CodedOutputStream.computeUInt32Size(7, seventhValue_);
        }
        if (((bitField0 & 0x00000080) == 0x00000080)) {
            size += CodedOutputStream.computeUInt32Size(8, eighthValue_);
        }
        if (((bitField0 & 0x00000100) == 0x00000100)) {
            size += CodedOutputStream.computeUInt32Size(9, ninthValue_);
        }
        if (((bitField0 & 0x00000200) == 0x00000200)) {
            size += CodedOutputStream.computeUInt32Size(10, tenthValue_);
        }
        if (((bitField0 & 0x00000400) == 0x00000400)) {
            size += CodedOutputStream.computeUInt32Size(11, eleventhValue_);
        }
        if (((bitField0 & 0x00000800) == 0x00000800)) {
            // Field 12 uses the 64-bit computation; its tag, 96, still fits in one byte.
            size += CodedOutputStream.computeUInt64Size(12, timestamp_);
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    public int getTenthValue() {
        return tenthValue_;
    }

    public int getEighthValue() {
        return eighthValue_;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field is required, so the first check caches 1 and every call returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    public int getFourthValue() {
        return fourthValue_;
    }

    public int getNinthValue() {
        return ninthValue_;
    }

    public int getSecondValue() {
        return secondValue_;
    }

    /**
     * Each has-method tests a single bit in bitField0; the getters return 0 for unset fields, so
     * only these methods distinguish unset from a stored 0.
     */
    public boolean hasEleventhValue() {
        return ((bitField0 & 0x00000400) == 0x00000400);
    }

    public boolean hasFirstValue() {
        return ((bitField0 & 0x00000001) == 0x00000001);
    }

    @Override
    public StatsRecordBuilder newBuilderForType() {
        return newBuilder();
    }

    public boolean hasSixthValue() {
        return ((bitField0 & 0x00000020) == 0x00000020);
    }

    public boolean hasTimestamp() {
        return ((bitField0 & 0x00000800) == 0x00000800);
    }

    public boolean hasFifthValue() {
        return ((bitField0 & 0x00000010) == 0x00000010);
    }

    public boolean hasSeventhValue() {
        return ((bitField0 & 0x00000040) == 0x00000040);
    }

    public boolean hasThirdValue() {
        return ((bitField0 & 0x00000004) == 0x00000004);
    }

    public boolean hasTenthValue() {
        return ((bitField0 & 0x00000200) == 0x00000200);
    }

    @Override
    public StatsRecordBuilder toBuilder() {
        return newBuilderFrom(this);
    }

    public boolean hasEighthValue() {
        return ((bitField0 & 0x00000080) == 0x00000080);
    }

    public boolean hasFourthValue() {
        return ((bitField0 & 0x00000008) == 0x00000008);
    }

    public boolean hasNinthValue() {
        return ((bitField0 & 0x00000100) == 0x00000100);
    }

    @Override
    protected Object writeReplace()
            throws ObjectStreamException {
        // Delegates to the base class's replacement object for Java serialization.
        return super.writeReplace();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches the size before writing; the writes below do not read it.
        getSerializedSize();
        // Fields are written in ascending field number, each only when its bit is set, matching
        // the order getSerializedSize counts.
        if (((bitField0 & 0x00000001) == 0x00000001)) {
            output.writeUInt32(1, firstValue_);
        }
        if (((bitField0 & 0x00000002) == 0x00000002)) {
            output.writeUInt32(2, secondValue_);
        }
        if (((bitField0 & 0x00000004) == 0x00000004)) {
            output.writeUInt32(3, thirdValue_);
        }
        if (((bitField0 & 0x00000008) == 0x00000008)) {
            output.writeUInt32(4, fourthValue_);
        }
        if (((bitField0 & 0x00000010) == 0x00000010)) {
            output.writeUInt32(5, fifthValue_);
        }
        if (((bitField0 & 0x00000020) == 0x00000020)) {
            output.writeUInt32(6, sixthValue_);
        }
        if (((bitField0 & 0x00000040) == 0x00000040)) {
            output.writeUInt32(7, seventhValue_);
        }
        if (((bitField0 & 0x00000080) == 0x00000080)) {
            output.writeUInt32(8, eighthValue_);
        }
        if (((bitField0 & 0x00000100) == 0x00000100)) {
            output.writeUInt32(9, ninthValue_);
        }
        if (((bitField0 & 0x00000200) == 0x00000200)) {
            output.writeUInt32(10, tenthValue_);
        }
        if (((bitField0 & 0x00000400) == 0x00000400)) {
            output.writeUInt32(11, eleventhValue_);
        }
        if (((bitField0 & 0x00000800) == 0x00000800)) {
            output.writeUInt64(12, timestamp_);
        }
        // Unknown bytes always come last, after field 12.
        output.writeRawBytes(unknownFields);
    }

    public boolean hasSecondValue() {
        return ((bitField0 & 0x00000002) == 0x00000002);
    }

    /**
     * Mutable counterpart holding its own values and presence bits until buildPartial copies them
     * into a fresh record.
     */
    public static final class StatsRecordBuilder extends GeneratedMessageLite.Builder
            implements StatsRecordOrBuilder {
        /**
         * Uses the same bit layout as the record's bitField0, so buildPartial can copy the bits
         * one for one.
         */
        private int bitField0;
        private int firstValue_;
        private int secondValue_;
        private int thirdValue_;
        private int fourthValue_;
        private int fifthValue_;
        private int sixthValue_;
        private int seventhValue_;
        private int eighthValue_;
        private int ninthValue_;
        private int tenthValue_;
        private int eleventhValue_;
        private long timestamp_;

        private StatsRecordBuilder() {
            maybeForceBuilderInitialization();
        }

        private static StatsRecordBuilder create() {
            return new StatsRecordBuilder();
        }

        private void maybeForceBuilderInitialization() {
        }

        /**
         * Each setter sets its presence bit along with the value and returns this for chaining;
         * any int is accepted, and negatives stand for uint32 values from 2^31 upward.
         */
        public StatsRecordBuilder setEleventhValue(int value) {
            bitField0 |= 0x00000400;
            eleventhValue_ = value;

            return this;
        }

        public StatsRecordBuilder setTimestamp(long value) {
            bitField0 |= 0x00000800;
            timestamp_ = value;

            return this;
        }

        public StatsRecordBuilder mergeFromRecord(StatsRecord other) {
            // The default instance has nothing set, so merging it would change nothing.
            if (other == StatsRecord.getDefaultInstance()) return this;
            // Only fields set in other overwrite this builder; fields unset there keep the
            // builder's current values.
            if (other.hasFirstValue()) {
                setFirstValue(other.getFirstValue());
            }
            if (other.hasSecondValue()) {
                setSecondValue(other.getSecondValue());
            }
            if (other.hasThirdValue()) {
                setThirdValue(other.getThirdValue());
            }
            if (other.hasFourthValue()) {
                setFourthValue(other.getFourthValue());
            }
            if (other.hasFifthValue()) {
                setFifthValue(other.getFifthValue());
            }
            if (other.hasSixthValue()) {
                setSixthValue(other.getSixthValue());
            }
            if (other.hasSeventhValue()) {
                setSeventhValue(other.getSeventhValue());
            }
            if (other.hasEighthValue()) {
                setEighthValue(other.getEighthValue());
            }
            if (other.hasNinthValue()) {
                setNinthValue(other.getNinthValue());
            }
            if (other.hasTenthValue()) {
                setTenthValue(other.getTenthValue());
            }
            if (other.hasEleventhValue()) {
                setEleventhValue(other.getEleventhValue());
            }
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            // The other record's unknown bytes are appended after the builder's own, so both sets
            // are written out later.
            setUnknownFields(
                    getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public StatsRecordBuilder setFirstValue(int value) {
            bitField0 |= 0x00000001;
            firstValue_ = value;

            return this;
        }

        @Override
        public StatsRecord build() {
            // No field is required, so this check always passes and build returns the same as
            // buildPartial.
            StatsRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public StatsRecord buildPartial() {
            // Every value is copied whether its bit is set or not; an unset value is 0 here, and
            // presence comes only from the bits.
            StatsRecord result = new StatsRecord(this);
            int from_bitField0_ = bitField0;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                to_bitField0_ |= 0x00000001;
            }
            result.firstValue_ = firstValue_;
            if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                to_bitField0_ |= 0x00000002;
            }
            result.secondValue_ = secondValue_;
            if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                to_bitField0_ |= 0x00000004;
            }
            result.thirdValue_ = thirdValue_;
            if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                to_bitField0_ |= 0x00000008;
            }
            result.fourthValue_ = fourthValue_;
            if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                to_bitField0_ |= 0x00000010;
            }
            result.fifthValue_ = fifthValue_;
            if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                to_bitField0_ |= 0x00000020;
            }
            result.sixthValue_ = sixthValue_;
            if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                to_bitField0_ |= 0x00000040;
            }
            result.seventhValue_ = seventhValue_;
            if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                to_bitField0_ |= 0x00000080;
            }
            result.eighthValue_ = eighthValue_;
            if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                to_bitField0_ |= 0x00000100;
            }
            result.ninthValue_ = ninthValue_;
            if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                to_bitField0_ |= 0x00000200;
            }
            result.tenthValue_ = tenthValue_;
            if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                to_bitField0_ |= 0x00000400;
            }
            result.eleventhValue_ = eleventhValue_;
            if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                to_bitField0_ |= 0x00000800;
            }
            result.timestamp_ = timestamp_;
            // The bits are assigned last, after all values have been copied.
            result.bitField0 = to_bitField0_;
            return result;
        }

        public StatsRecordBuilder setSixthValue(int value) {
            bitField0 |= 0x00000020;
            sixthValue_ = value;

            return this;
        }

        public StatsRecordBuilder clearFields() {
            // super.clear() calls the base class method, not the clear() override, so this call
            // does not recurse.
            super.clear();
            firstValue_ = 0;
            bitField0 = (bitField0 & ~0x00000001);
            secondValue_ = 0;
            bitField0 = (bitField0 & ~0x00000002);
            thirdValue_ = 0;
            bitField0 = (bitField0 & ~0x00000004);
            fourthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000008);
            fifthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000010);
            sixthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000020);
            seventhValue_ = 0;
            bitField0 = (bitField0 & ~0x00000040);
            eighthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000080);
            ninthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000100);
            tenthValue_ = 0;
            bitField0 = (bitField0 & ~0x00000200);
            eleventhValue_ = 0;
            bitField0 = (bitField0 & ~0x00000400);
            timestamp_ = 0L;
            bitField0 = (bitField0 & ~0x00000800);
            return this;
        }

        @Override
        public GeneratedMessageLite.Builder clear() {
            return clearFields();
        }

        @Override
        public StatsRecordBuilder clone() {
            // Copies through a partial record, so only set fields and unknown bytes carry over
            // into the new builder.
            return create().mergeFromRecord(buildPartial());
        }

        public StatsRecordBuilder setFifthValue(int value) {
            bitField0 |= 0x00000010;
            fifthValue_ = value;

            return this;
        }

        public StatsRecordBuilder setSeventhValue(int value) {
            bitField0 |= 0x00000040;
            seventhValue_ = value;

            return this;
        }

        public StatsRecordBuilder setThirdValue(int value) {
            bitField0 |= 0x00000004;
            thirdValue_ = value;

            return this;
        }

        public StatsRecordBuilder setTenthValue(int value) {
            bitField0 |= 0x00000200;
            tenthValue_ = value;

            return this;
        }

        @Override
        public StatsRecord getDefaultInstanceForType() {
            return StatsRecord.getDefaultInstance();
        }

        public StatsRecordBuilder setEighthValue(int value) {
            bitField0 |= 0x00000080;
            eighthValue_ = value;

            return this;
        }

        public StatsRecordBuilder setFourthValue(int value) {
            bitField0 |= 0x00000008;
            fourthValue_ = value;

            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so the builder always counts as complete.
            return true;
        }

        public StatsRecordBuilder setNinthValue(int value) {
            bitField0 |= 0x00000100;
            ninthValue_ = value;

            return this;
        }

        public StatsRecordBuilder setSecondValue(int value) {
            bitField0 |= 0x00000002;
            secondValue_ = value;

            return this;
        }

        public StatsRecordBuilder mergeFromStream(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            StatsRecord parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse failure, the partly read record is recovered from the exception; the
                // finally block merges it before rethrowing, so the builder keeps the fields read
                // so far.
                parsedMessage = (StatsRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeFromRecord(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public AbstractMessageLite.Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // Routes the library's generic merge entry point to mergeFromStream.
            return mergeFromStream(input, extensionRegistry);
        }

        @Override
        public GeneratedMessageLite.Builder mergeFrom(GeneratedMessageLite other) {
            // The cast throws ClassCastException unless other is a StatsRecord.
            return mergeFromRecord((StatsRecord) other);
        }
    }
}
