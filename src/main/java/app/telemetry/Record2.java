/*
 * Holds one brake pedal sample as an immutable protobuf lite message with two optional varint
 * fields, and converts it to and from wire bytes. Parsing runs through PARSER into the stream
 * constructor, which fills the fields, records in bitField0_ which ones appeared and keeps
 * unrecognised fields as raw bytes. RecordBuilder gathers values with the same presence bits, and
 * build or buildPartial copy them into a new message. getSerializedSize and isInitialized cache
 * their answers in the instance, since its fields are settled before it is handed out.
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
 * Brake pedal sample (archive marker 24): value is the brake position in percent. Field 1, the
 * timestamp in microseconds, is required.
 */
public final class Record2 extends GeneratedMessageLite {
    /**
     * Every parse goes through this parser, which builds a message straight from the stream; the
     * builder's stream merge and getParserForType reuse it.
     */
    public static Parser<Record2> PARSER = new AbstractParser<Record2>() {
        public Record2 parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new Record2(input, extensionRegistry);
        }
    };
    /**
     * Shared empty message with no presence bits set; builders recognise it by identity and skip
     * merging it.
     */
    private static final Record2 defaultInstance;

    static {
        defaultInstance = new Record2(true);
        defaultInstance.initFields();
    }

    /**
     * Raw bytes of fields this class does not know, kept so writeTo can emit them again after the
     * known fields.
     */
    private final ByteString unknownFields;
    /**
     * Presence bits, 1 for timestamp and 2 for value; size, write and the has methods test these
     * rather than comparing values with zero, so an explicit 0 is still written.
     */
    private int bitField0_;
    private long timestamp_;
    private int value_;
    /**
     * -1 means not yet checked, 0 timestamp missing, 1 complete.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    private Record2(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        initFields();
        ByteString.Output unknownFieldsOutput = ByteString.newOutput();
        CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
        try {
            boolean done = false;
            while (!done) {
                // A tag is field number times 8 plus wire type, so 8 is field 1 and 16 field 2,
                // both varints; 0 means the input ended. A field seen twice keeps its last value.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognised tags are copied into the unknown-field buffer; false comes
                        // back on an end-group tag, which ends this message.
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
                        value_ = input.readInt32();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the fields read so far, so RecordBuilder.mergeFrom can still merge them
            // while the exception propagates.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            try {
                // Bytes may sit in the coded stream's buffer until flushed, so the flush must
                // precede toByteString or trailing unknown fields would be cut off; the inner
                // finally assigns the final field even on error.
                unknownFieldsCodedOutput.flush();
            } catch (IOException e) {
                // Should not happen
            } finally {
                unknownFields = unknownFieldsOutput.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    private Record2(GeneratedMessageLite.Builder builder) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    private Record2(boolean noInit) {
        this.unknownFields = ByteString.EMPTY;
    }

    public static Record2 getDefaultInstance() {
        return defaultInstance;
    }

    private void initFields() {
        timestamp_ = 0L;
        value_ = 0;
    }

    public static RecordBuilder newBuilder() {
        return RecordBuilder.create();
    }

    public static RecordBuilder newBuilder(Record2 prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public boolean hasTimestamp() {
        return (bitField0_ & 1) == 1;
    }

    public long getTimestamp() {
        return timestamp_;
    }

    public boolean hasValue() {
        return (bitField0_ & 2) == 2;
    }

    public int getValue() {
        return value_;
    }

    @Override
    public Record2 getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Parser<Record2> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // Example: timestamp 1000000 takes one tag byte plus a three-byte varint (it lies between
        // 2^14 and 2^21), giving 4; value 50 adds 2, so 6 bytes before unknown fields. A negative
        // value costs 11 bytes, as int32 negatives are written as ten-byte varints.
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeUInt64Size(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeInt32Size(2, value_);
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

        // Only the timestamp is required; a message without value still counts as complete.
        if (!hasTimestamp()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public RecordBuilder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public RecordBuilder toBuilder() {
        return newBuilder(this);
    }

    @Override
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
            output.writeUInt64(1, timestamp_);
        }
        if ((bitField0_ & 2) == 2) {
            output.writeInt32(2, value_);
        }
        // Unknown fields always follow the known ones, so parsing and rewriting moves them after
        // fields 1 and 2.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mutable counterpart of Record2 using the same 1 and 2 presence bits; building does not reset
     * it, so one builder can yield several messages.
     */
    public static final class RecordBuilder extends GeneratedMessageLite.Builder<Record2, RecordBuilder> {
        private int bitField0_;
        private long timestamp_;
        private int value_;

        private RecordBuilder() {
        }

        private static RecordBuilder create() {
            return new RecordBuilder();
        }

        public RecordBuilder setTimestamp(long value) {
            bitField0_ |= 1;
            timestamp_ = value;
            return this;
        }

        public RecordBuilder setValue(int value) {
            bitField0_ |= 2;
            value_ = value;
            return this;
        }

        public boolean hasTimestamp() {
            return (bitField0_ & 1) == 1;
        }

        @Override
        public RecordBuilder clear() {
            super.clear();
            timestamp_ = 0L;
            value_ = 0;
            bitField0_ = 0;
            return this;
        }

        @Override
        public RecordBuilder clone() {
            // Goes through a partial message so cloning works even without a timestamp, where
            // build would throw.
            return create().mergeFrom(buildPartial());
        }

        @Override
        public Record2 getDefaultInstanceForType() {
            return Record2.getDefaultInstance();
        }

        @Override
        public Record2 build() {
            Record2 result = buildPartial();
            if (!result.isInitialized()) {
                // Thrown when the timestamp was never set; buildPartial returns such a message
                // without this check.
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        public Record2 buildPartial() {
            // The constructor takes the builder's unknown fields; values and presence bits are
            // copied after it.
            Record2 result = new Record2(this);
            result.timestamp_ = timestamp_;
            result.value_ = value_;
            result.bitField0_ = bitField0_;
            return result;
        }

        @Override
        public RecordBuilder mergeFrom(Record2 other) {
            if (other == Record2.getDefaultInstance()) return this;
            // Only fields present in other overwrite: a builder holding timestamp 5 merged with a
            // message holding only value 30 ends with timestamp 5 and value 30.
            if (other.hasTimestamp()) {
                setTimestamp(other.getTimestamp());
            }
            if (other.hasValue()) {
                setValue(other.getValue());
            }
            // Unknown fields are appended, not replaced, so repeated merges accumulate them.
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
        public RecordBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            Record2 parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // The partly filled message is merged in the finally block before the exception is
                // rethrown, so fields read before the fault stay in the builder.
                parsedMessage = (Record2) e.getUnfinishedMessage();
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
