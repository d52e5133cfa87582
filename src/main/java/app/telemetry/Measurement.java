/*
 * Holds a protobuf-lite message with a required unsigned 64-bit timestamp (field 1), an optional
 * int32 count (field 2), and any unrecognized wire bytes kept verbatim. A message comes either
 * from PARSER, which decodes a stream tag by tag through the private streaming constructor, or
 * from MeasurementBuilder, whose setters record presence bits that buildPartial copies into a
 * finished instance. Presence lives in bitField (1 for timestamp, 2 for count), and
 * getSerializedSize, writeTo and mergeMeasurement consult those bits rather than the stored
 * values. Serialized size and the required-field check are cached per instance in memo fields that
 * start at -1.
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

public final class Measurement extends GeneratedMessageLite implements MeasurementOrBuilder {
  /**
   * Shared empty message with no presence bits set; mergeMeasurement compares against it by
   * identity and returns early.
   */
  private static final Measurement defaultInstance;
  /**
   * Presence mask: bit 1 means timestamp was set or read, bit 2 means count. A field whose bit is
   * set is serialized even when its value is 0.
   */
  private int bitField;
  /**
   * Decodes through the streaming constructor; parsePartialFrom does not check the required
   * timestamp, so callers of it must check isInitialized themselves.
   */
  public static Parser<Measurement> PARSER = new AbstractParser<Measurement>() {
    public Measurement parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return new Measurement(input, extensionRegistry);
    }
  };
  private int count;
  private long timestamp;
  /**
   * Bytes of fields this class does not recognize, kept so writeTo can emit them again unchanged
   * after the known fields.
   */
  private final ByteString unknownFields;

  /**
   * Copies into a fresh builder only the fields whose presence bits are set in the given message,
   * plus its unknown bytes.
   */
  public static MeasurementBuilder builderFrom(Measurement measurement) {
    MeasurementBuilder builder = newBuilder();
    builder.mergeMeasurement(measurement);
    return builder;
  }

  public static Measurement getDefaultInstance() {
    return defaultInstance;
  }

  private void initFields() {
    this.timestamp = 0;
    this.count = 0;
  }

  public static MeasurementBuilder newBuilder() {
    return MeasurementBuilder.create();
  }

  static {
    // The no-init constructor leaves bitField at 0, so this instance reports hasTimestamp false
    // and isInitialized false.
    defaultInstance = new Measurement(true);
    defaultInstance.initFields();
  }

  public int getCount() {
    return this.count;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public boolean hasCount() {
    return (this.bitField & 2) == 2;
  }

  public boolean hasTimestamp() {
    return (this.bitField & 1) == 1;
  }

  /**
   * Reads tags until tag 0 (end of input) or until parseUnknownField declines a tag. Tags 8 and 16
   * are fields 1 and 2 with varint wire type, since a protobuf key is field number times 8 plus
   * the wire type. A field that appears twice keeps its last value.
   */
  private Measurement(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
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
            // Any other tag has its field copied into codedOutput; a false return stops the loop
            // without raising an error.
            if (parseUnknownField(input, codedOutput, extensionRegistry, tag)) {
              break;
            }
            done = true;
            break;
          case 8:
            this.bitField |= 1;
            // Read as unsigned 64-bit, so encoded values above Long.MAX_VALUE come back as
            // negative longs.
            this.timestamp = input.readUInt64();
            break;
          case 16:
            this.bitField |= 2;
            this.count = input.readInt32();
            break;
        }
      }
    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
      // Attaches the half-filled message so callers such as MeasurementBuilder.mergeFrom can still
      // keep the fields read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      // Other I/O failures are rewrapped the same way, so callers only ever see
      // InvalidProtocolBufferException.
      throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
    } finally {
      try {
        // Runs on success and on failure, so unknownFields is assigned even for an unfinished
        // message. The flush is needed because codedOutput buffers bytes before they reach
        // unknownFieldsOutput.
        codedOutput.flush();
      } catch (IOException ignored) {
      } finally {
        this.unknownFields = unknownFieldsOutput.toByteString();
      }
      makeExtensionsImmutable();
    }
  }
  /**
   * Used by buildPartial: the builder's unknown bytes are taken here, and the field values and
   * presence bits are filled in by buildPartial right after.
   */
  private Measurement(GeneratedMessageLite.Builder builder) {
    super(builder);
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = builder.getUnknownFields();
  }
  /**
   * Only used for the default instance; the flag argument is not read.
   */
  private Measurement(boolean noInit) {
    this.memoizedIsInitialized = -1;
    this.memoizedSerializedSize = -1;
    this.unknownFields = ByteString.EMPTY;
  }
  /**
   * -1 means not computed yet, 0 means the required timestamp is missing, and 1 means it is
   * present.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * -1 means not computed yet; any other value is the cached byte count returned by
   * getSerializedSize.
   */
  private int memoizedSerializedSize = -1;

  public Measurement getDefaultInstanceForType() {
    return defaultInstance;
  }

  public Parser<Measurement> getParserForType() {
    return PARSER;
  }

  /**
   * Sums the encoded size of each present field plus the unknown bytes, then caches the total.
   * Example: timestamp 1000 takes 1 tag byte and 2 varint bytes, and count 5 takes 2 bytes, so the
   * size is 5 with no unknown bytes. A negative count costs 11 bytes because int32 values are
   * sign-extended to 10-byte varints.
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
        size2 += CodedOutputStream.computeInt32Size(2, this.count);
      }
      memoizedSerializedSize = size2 + this.unknownFields.size();
      this.memoizedSerializedSize = memoizedSerializedSize;
      size = memoizedSerializedSize;
    }
    return size;
  }

  /**
   * Only the timestamp is required; after the first call the answer is cached in
   * memoizedIsInitialized.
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

  public MeasurementBuilder newBuilderForType() {
    return newBuilder();
  }

  public MeasurementBuilder toBuilder() {
    return builderFrom(this);
  }

  /**
   * Hands Java serialization off to the protobuf base class.
   */
  protected Object writeReplace() throws ObjectStreamException {
    return super.writeReplace();
  }

  public void writeTo(CodedOutputStream output) throws IOException {
    // The return value is discarded; this call only fills the size cache.
    getSerializedSize();
    // Fields are written in field-number order with the unknown bytes last, so a parse-then-write
    // round trip moves unknown fields after the known ones.
    if ((this.bitField & 1) == 1) {
      output.writeUInt64(1, this.timestamp);
    }
    if ((this.bitField & 2) == 2) {
      output.writeInt32(2, this.count);
    }
    output.writeRawBytes(this.unknownFields);
  }

  /**
   * Mutable counterpart that gathers values and presence bits. build enforces the timestamp
   * requirement, while buildPartial does not.
   */
  public static final class MeasurementBuilder extends GeneratedMessageLite.Builder implements MeasurementOrBuilder {
    private int bitField;
    private int count;
    private long timestamp;

    private MeasurementBuilder() {
      this.timestamp = 0;
      this.count = 0;
      maybeForceBuilderInitialization();
    }

    private static MeasurementBuilder create() {
      return new MeasurementBuilder();
    }

    private void maybeForceBuilderInitialization() {
    }

    public MeasurementBuilder setCount(int value) {
      this.bitField |= 2;
      this.count = value;
      return this;
    }

    public MeasurementBuilder setTimestamp(long value) {
      this.bitField |= 1;
      this.timestamp = value;
      return this;
    }

    /**
     * Overwrites this builder's values only for fields present in other, then appends other's
     * unknown bytes after those already held, so merging the same message twice duplicates its
     * unknown bytes.
     */
    public MeasurementBuilder mergeMeasurement(Measurement other) {
      if (other == Measurement.getDefaultInstance()) {
        return this;
      }
      if (other.hasTimestamp()) {
        setTimestamp(other.getTimestamp());
      }
      if (other.hasCount()) {
        setCount(other.getCount());
      }
      setUnknownFields(getUnknownFields().concat(other.unknownFields));
      return this;
    }

    public boolean hasTimestamp() {
      return (this.bitField & 1) == 1;
    }

    /**
     * When no timestamp was set, throws the protobuf uninitialized-message exception built from
     * the half-built result.
     */
    public Measurement build() {
      Measurement result = buildPartial();
      if (result.isInitialized()) {
        return result;
      }
      throw AbstractMessageLite.Builder.newUninitializedMessageException(result);
    }

    /**
     * Values are copied even when their bit is clear, but only set bits carry over, so an unset
     * count stays invisible to hasCount and writeTo. Example: after only setTimestamp(7), the
     * result has bitField 1 and count 0.
     */
    public Measurement buildPartial() {
      Measurement result = new Measurement(this);
      int from_bitField = this.bitField;
      int to_bitField = 0;
      if ((from_bitField & 1) == 1) {
        to_bitField = 0 | 1;
      }
      result.timestamp = this.timestamp;
      if ((from_bitField & 2) == 2) {
        to_bitField |= 2;
      }
      result.count = this.count;
      result.bitField = to_bitField;
      return result;
    }

    public MeasurementBuilder clear() {
      super.clear();
      this.timestamp = 0;
      // -2 and -3 are the complements of 1 and 2, so each mask clears one presence bit and leaves
      // the other.
      this.bitField &= -2;
      this.count = 0;
      this.bitField &= -3;
      return this;
    }

    /**
     * Builds a partial message and merges it into a new builder, so only present fields and the
     * unknown bytes transfer.
     */
    public MeasurementBuilder clone() {
      return create().mergeMeasurement(buildPartial());
    }

    public Measurement getDefaultInstanceForType() {
      return Measurement.getDefaultInstance();
    }

    /**
     * Not cached like the message version, because a builder can still change.
     */
    public final boolean isInitialized() {
      if (hasTimestamp()) {
        return true;
      }
      return false;
    }

    /**
     * Parses a whole message from the stream and merges it over this builder's fields. If parsing
     * fails with InvalidProtocolBufferException, the fields read before the failure are merged
     * before the exception is rethrown. Other throwables skip that merge.
     */
    public MeasurementBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        Measurement parsedMessage = null;
        Measurement partialMessage = null;
        try {
            try {
                parsedMessage = Measurement.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                partialMessage = (Measurement) e.getUnfinishedMessage();
                throw e;
            }
        } catch (Throwable th) {
            // Keep whatever was read before the failure
            if (partialMessage != null) {
                mergeMeasurement(partialMessage);
            }
            throw th;
        }
        if (parsedMessage != null) {
            mergeMeasurement(parsedMessage);
        }
        return this;
    }

    public MeasurementBuilder mergeFrom(GeneratedMessageLite other) {
      // The cast throws ClassCastException for any message that is not a Measurement.
      mergeMeasurement((Measurement) other);
      return this;
    }
  }
}
