/*
 * Holds a protobuf-lite message with a required unsigned 64-bit timestamp (field 1), three
 * optional int32 fields, index (2), quantity (3) and offset (4), and any unrecognized wire bytes
 * kept verbatim. PARSER decodes a stream through the private streaming constructor, while
 * RecordBuilder collects values and presence bits that buildPartial copies into a finished
 * instance. Presence lives in bitField as bits 1, 2, 4 and 8 in field order, and sizing, writing
 * and merging look only at those bits. Serialized size and the required-field check are cached per
 * instance in fields that start at -1.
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

public final class Record extends GeneratedMessageLite implements RecordOrBuilder {
  /**
   * Built with the no-init constructor and zeroed by the static block. Its empty bitField makes
   * isInitialized false, and mergeRecord skips it by identity.
   */
  private static final Record defaultInstance = new Record(true);
  /**
   * Bit 1 is timestamp, 2 is index, 4 is quantity and 8 is offset. A set bit makes the field
   * serialize even when its value is 0.
   */
  private int bitField;
  /**
   * parsePartialFrom returns the decoded message without checking that the required timestamp is
   * present.
   */
  public static Parser<Record> PARSER = new AbstractParser<Record>() {
    public Record parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Record(input, extensionRegistry);
    }
  };
  private int index;
  private int offset;
  private int quantity;
  private long timestamp;
  /**
   * Unrecognized fields captured during parsing; writeTo appends them after the four known fields.
   */
  private final ByteString unknownFields;

  /**
   * Copies only the fields whose presence bits are set, plus the unknown bytes, into a fresh
   * builder.
   */
  public static RecordBuilder builderFrom(Record record) {
    RecordBuilder builder = newBuilder();
    builder.mergeRecord(record);
    return builder;
  }

  public static Record getDefaultInstance() {
    return defaultInstance;
  }

  private void initFields() {
    this.timestamp = 0;
    this.index = 0;
    this.quantity = 0;
    this.offset = 0;
  }

  public static RecordBuilder newBuilder() {
    return RecordBuilder.create();
  }

  static {
    defaultInstance.initFields();
  }

  public int getIndex() {
    return this.index;
  }

  public int getQuantity() {
    return this.quantity;
  }

  public int getOffset() {
    return this.offset;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public boolean hasIndex() {
    return (this.bitField & 2) == 2;
  }

  public boolean hasQuantity() {
    return (this.bitField & 4) == 4;
  }

  public boolean hasOffset() {
    return (this.bitField & 8) == 8;
  }

  /**
   * Tags 8, 16, 24 and 32 are fields 1 to 4 with varint wire type, since a protobuf key is field
   * number times 8 plus the wire type. Tag 0 marks the end of input. A field seen twice keeps its
   * last value.
   */
  private Record(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    initFields();
    ByteString.Output unknownFieldsOutput = ByteString.newOutput();
    CodedOutputStream codedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          default:
            // Any other tag is copied into codedOutput; a false return ends the loop without
            // raising an error.
            if (parseUnknownField(input, codedOutput, extensionRegistry, tag)) {
              break;
            }
            done = true;
            break;
          case 8:
            this.bitField |= 1;
            // Unsigned 64-bit on the wire; values above Long.MAX_VALUE appear as negative longs.
            this.timestamp = input.readUInt64();
            break;
          case 16:
            this.bitField |= 2;
            this.index = input.readInt32();
            break;
          case 24:
            this.bitField |= 4;
            this.quantity = input.readInt32();
            break;
          case 32:
            this.bitField |= 8;
            this.offset = input.readInt32();
            break;
        }
      }
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // Attaching this partial message lets RecordBuilder.mergeFrom keep the fields read before
      // the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Plain I/O errors are rewrapped, so callers only catch InvalidProtocolBufferException.
      throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
    } finally {
      try {
        // Flushing is required because codedOutput buffers bytes, and the capture below runs even
        // when parsing failed.
        codedOutput.flush();
      } catch (IOException ignored) {
      } finally {
        this.unknownFields = unknownFieldsOutput.toByteString();
      }
      makeExtensionsImmutable();
    }
  }
  /**
   * The builder's unknown bytes are taken here; buildPartial fills in the field values and
   * presence bits afterwards.
   */
  private Record(GeneratedMessageLite.Builder builder) {
    super(builder);
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = builder.getUnknownFields();
  }
  /**
   * Reserved for the default instance; the flag argument is ignored.
   */
  private Record(boolean noInit) {
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = ByteString.EMPTY;
  }
  /**
   * -1 means not computed yet, 0 means the timestamp is missing, and 1 means it is present.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * -1 until getSerializedSize first runs, then the cached byte count.
   */
  private int memoizedSerializedSize = -1;

  public Record getDefaultInstanceForType() {
    return defaultInstance;
  }

  public Parser<Record> getParserForType() {
    return PARSER;
  }

  /**
   * Example: timestamp 1000 takes 3 bytes, index 2 takes 2, and quantity 300 takes 1 tag byte plus
   * 2 varint bytes. With offset absent and no unknown bytes, the cached size is 8. A negative
   * int32 field costs 11 bytes.
   */
  public int getSerializedSize() {
    int size;
    int size2 = 0;
    int memoizedSerializedSize = this.memoizedSerializedSize;
    if (memoizedSerializedSize != -1) {
      size = memoizedSerializedSize;
    } else {
      size = 0;
      if ((this.bitField & 1) == 1) {
        size2 = 0 + CodedOutputStream.computeUInt64Size(1, this.timestamp);
      }
      if ((this.bitField & 2) == 2) {
        size2 += CodedOutputStream.computeInt32Size(2, this.index);
      }
      if ((this.bitField & 4) == 4) {
        size2 += CodedOutputStream.computeInt32Size(3, this.quantity);
      }
      if ((this.bitField & 8) == 8) {
        size2 += CodedOutputStream.computeInt32Size(4, this.offset);
      }
      memoizedSerializedSize = size2 + this.unknownFields.size();
      this.memoizedSerializedSize = memoizedSerializedSize;
      size = memoizedSerializedSize;
    }
    return size;
  }

  public boolean hasTimestamp() {
    return (this.bitField & 1) == 1;
  }

  /**
   * Only the timestamp is required; the result is cached after the first call.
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
      this.memoizedIsInitialized = 1;
      return true;
    }
    this.memoizedIsInitialized = 0;
    return false;
  }

  public RecordBuilder newBuilderForType() {
    return newBuilder();
  }

  public RecordBuilder toBuilder() {
    return builderFrom(this);
  }

  protected Object writeReplace() throws ObjectStreamException {
    return super.writeReplace();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    // Called only to fill the size cache; its result is unused.
    getSerializedSize();
    if ((this.bitField & 1) == 1) {
      output.writeUInt64(1, this.timestamp);
    }
    if ((this.bitField & 2) == 2) {
      output.writeInt32(2, this.index);
    }
    if ((this.bitField & 4) == 4) {
      output.writeInt32(3, this.quantity);
    }
    if ((this.bitField & 8) == 8) {
      output.writeInt32(4, this.offset);
    }
    output.writeRawBytes(this.unknownFields);
  }

  /**
   * Mutable builder whose setters mark presence bits. build refuses a record without a timestamp,
   * while buildPartial accepts one.
   */
  public static final class RecordBuilder extends GeneratedMessageLite.Builder implements RecordOrBuilder {
    private int bitField;
    private int index;
    private int offset;
    private int quantity;
    private long timestamp;

    private RecordBuilder() {
      this.timestamp = 0;
      this.index = 0;
      this.quantity = 0;
      this.offset = 0;
      maybeForceBuilderInitialization();
    }

    private static RecordBuilder create() {
      return new RecordBuilder();
    }

    private void maybeForceBuilderInitialization() {
    }

    public RecordBuilder setIndex(int value) {
      this.bitField |= 2;
      this.index = value;
      return this;
    }

    public RecordBuilder setTimestamp(long value) {
      this.bitField |= 1;
      this.timestamp = value;
      return this;
    }

    /**
     * Overwrites this builder's values only for fields present in other, and appends other's
     * unknown bytes after those already held.
     */
    public RecordBuilder mergeRecord(Record other) {
      if (other == Record.getDefaultInstance()) {
        return this;
      }
      if (other.hasTimestamp()) {
        setTimestamp(other.getTimestamp());
      }
      if (other.hasIndex()) {
        setIndex(other.getIndex());
      }
      if (other.hasQuantity()) {
        setQuantity(other.getQuantity());
      }
      if (other.hasOffset()) {
        setOffset(other.getOffset());
      }
      setUnknownFields(getUnknownFields().concat(other.unknownFields));
      return this;
    }

    public RecordBuilder setQuantity(int value) {
      this.bitField |= 4;
      this.quantity = value;
      return this;
    }

    public boolean hasTimestamp() {
      return (this.bitField & 1) == 1;
    }

    public Record build() {
      Record result = buildPartial();
      if (result.isInitialized()) {
        return result;
      }
      throw AbstractMessageLite.Builder.newUninitializedMessageException(result);
    }

    /**
     * Values are copied regardless of their bits, but only set bits reach the result. Example:
     * after setTimestamp(1) and setOffset(-1), the result has bitField 9, and index and quantity
     * read 0 with has-methods false.
     */
    public Record buildPartial() {
      Record result = new Record(this);
      int from_bitField = this.bitField;
      int to_bitField = 0;
      if ((from_bitField & 1) == 1) {
        to_bitField = 0 | 1;
      }
      result.timestamp = this.timestamp;
      if ((from_bitField & 2) == 2) {
        to_bitField |= 2;
      }
      result.index = this.index;
      if ((from_bitField & 4) == 4) {
        to_bitField |= 4;
      }
      result.quantity = this.quantity;
      if ((from_bitField & 8) == 8) {
        to_bitField |= 8;
      }
      result.offset = this.offset;
      result.bitField = to_bitField;
      return result;
    }

    public RecordBuilder setOffset(int value) {
      this.bitField |= 8;
      this.offset = value;
      return this;
    }

    /**
     * -2, -3, -5 and -9 are the complements of 1, 2, 4 and 8, so each mask clears one presence bit
     * and keeps the others.
     */
    public RecordBuilder clear() {
      super.clear();
      this.timestamp = 0;
      this.bitField &= -2;
      this.index = 0;
      this.bitField &= -3;
      this.quantity = 0;
      this.bitField &= -5;
      this.offset = 0;
      this.bitField &= -9;
      return this;
    }

    /**
     * Copies through buildPartial and a merge into a new builder, so only present fields and the
     * unknown bytes carry over.
     */
    public RecordBuilder clone() {
      return create().mergeRecord(buildPartial());
    }

    public Record getDefaultInstanceForType() {
      return Record.getDefaultInstance();
    }

    /**
     * Recomputed on every call because the builder can still change.
     */
    public final boolean isInitialized() {
      if (hasTimestamp()) {
        return true;
      }
      return false;
    }

    /**
     * Merges a parsed record over this builder. On InvalidProtocolBufferException, the fields
     * decoded before the failure are merged before rethrowing; other throwables skip that merge.
     */
    public RecordBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Record parsedMessage = null;
        Record partialMessage = null;
        try {
            try {
                parsedMessage = Record.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                partialMessage = (Record) e.getUnfinishedMessage();
                throw e;
            }
        } catch (Throwable th) {
            // Keep whatever was read before the failure
            if (partialMessage != null) {
                mergeRecord(partialMessage);
            }
            throw th;
        }
        if (parsedMessage != null) {
            mergeRecord(parsedMessage);
        }
        return this;
    }

    public RecordBuilder mergeFrom(GeneratedMessageLite other) {
      // Any message that is not a Record makes this cast throw ClassCastException.
      mergeRecord((Record) other);
      return this;
    }
  }
}
