/*
 * Checks the byte layouts the app reads from the car and from track archives by building them with
 * the protobuf messages and reading them back the way the readers do.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class TelemetryWireTest {

    /** A car frame: u16 length (payload + 3), flag byte, u16 DataType, then the message bytes. */
    @Test
    public void speedFrameReadsBackItsFields() throws Exception {
        byte[] payload = Settings.newBuilder().setTimestamp(123456789L).setLevel(1005)
                .setEnabled(true).build().toByteArray();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // ByteReader writes the length and the type as two bytes each, so with the flag byte the
        // payload starts at offset 5.
        frame.write(ByteReader.toBytes(payload.length + 3));
        frame.write(1);
        frame.write(ByteReader.toBytes(DataType.SPEED.getNumber()));
        frame.write(payload);
        byte[] packet = frame.toByteArray();

        // Subtracting the three header bytes that follow the length gives the payload size, so
        // copyOfRange takes exactly the message.
        int length = ByteReader.readShort(packet, 0) - 3;
        assertEquals(DataType.SPEED, DataType.forNumber(ByteReader.readShort(packet, 3)));
        Settings speed = Settings.PARSER.parseFrom(Arrays.copyOfRange(packet, 5, 5 + length));
        assertEquals(123456789L, speed.getTimestamp());
        assertEquals(1005, speed.getLevel());
        assertTrue(speed.isEnabled());
        // Visibility was never set, so it reads back as false.
        assertFalse(speed.isVisible());
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void messageWithoutTimestampIsRefused() throws Exception {
        // buildPartial skips the check for missing required fields, so the bytes carry no
        // timestamp and only the parser rejects them.
        Record.PARSER.parseFrom(Record.newBuilder().setIndex(-981).buildPartial().toByteArray());
    }

    /** Track export writes the header; the importer reads the version varint, then the header. */
    @Test
    public void importerReadsTrackHeaderCount() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Version 2 is below 128, so writing the single byte 2 is its whole varint encoding.
        out.write(2);
        ArchiveMetadata.newBuilder().setTrackId(7L).setLocationCount(42).build().writeDelimitedTo(out);
        VehicleDataDetail.newBuilder().setTimestamp(5L).build().writeDelimitedTo(out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // readRawVarint32 takes the first byte separately and pulls any continuation bytes from
        // the stream, which leaves the stream at the header.
        assertEquals(2, CodedInputStream.readRawVarint32(in.read(), in));
        ArchiveMetadata meta = ArchiveMetadata.PARSER.parseDelimitedFrom(in);
        assertEquals(42, meta.getLocationCount());
        assertEquals(0, meta.getSettingsCount());
        assertEquals(5L, VehicleDataDetail.PARSER.parseDelimitedFrom(in).getTimestamp());
    }
}
