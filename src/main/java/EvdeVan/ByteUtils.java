/*
 * Static helpers that turn bytes into text, hex or copies and back. The Ascii methods use US-ASCII
 * and the others use UTF-8.
 */
package EvdeVan;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

public class ByteUtils {
    public static String toAscii(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.US_ASCII);
    }

    public static byte[] toAsciiBytes(String value) {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    public static String toHex(byte[] data) {
        // Gives uppercase pairs with no separator, so {0x0A, 0xFF} becomes 0AFF.
        return HexFormat.of().withUpperCase().formatHex(data);
    }

    // pads with zero bytes at the end, or cuts the end off
    public static byte[] fixLength(int length, byte[] data) {
        // For example, fixLength(4, {1, 2}) gives {1, 2, 0, 0}, and fixLength(1, {1, 2}) gives
        // {1}.
        return Arrays.copyOf(data, length);
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static String toText(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static String readString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(byte[] data, int offset, int length) {
        // Positions past the end of data come back as zero bytes. An offset below zero or past the
        // end throws.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static String toHexDump(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 255 keeps each value in 0 to 255, so {0x0A, 0xFF} prints as "0A FF",
            // with a space only between bytes.
            text.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 255));
        }
        return text.toString();
    }
}
