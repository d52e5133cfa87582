/*
 * Converts between an int and the two-byte big-endian form used in frame headers.
 */
package app.telemetry;

/**
 * Two-byte big-endian numbers of the vendor-extension frame header.
 */
public final class ByteReader {
    private ByteReader() {
    }

    /**
     * Reads the unsigned 16-bit value at offset.
     */
    public static int readShort(byte[] bytes, int offset) {
        // Masking each byte with 0xFF stops sign extension, so the result is always 0 to 65535.
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /**
     * The low 16 bits of value, high byte first.
     */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
