/*
 * Writes to a growing buffer and reads from a given array, both as QUIC-style variable-length
 * integers or as raw bytes. Reads work only on an instance built from an array.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;

class QuicBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int position = 0;

    public QuicBuffer() {
    }

    public QuicBuffer(byte[] data) {
        this.in = data;
    }

    public void writeVarInt(long value) {
        // The length depends on the value's size and is marked in the top two bits of the first
        // byte: 300 (0x12C) takes two bytes, 0x41 0x2C.
        int size = value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000L ? 4 : 8;
        int prefix = size == 1 ? 0 : size == 2 ? 0x40 : size == 4 ? 0x80 : 0xC0;
        for (int i = size - 1; i >= 0; i--) {
            int b = (int) (value >> (8 * i)) & 255;
            out.write(i == size - 1 ? b | prefix : b);
        }
    }

    public void writeBytes(byte[] value) {
        out.write(value, 0, value.length);
    }

    public long readVarInt() {
        int first = in[position++] & 255;
        // The top two bits give 1, 2, 4 or 8 bytes; after masking, 0x41 0x2C reads back as 0x012C,
        // which is 300.
        int size = 1 << (first >> 6);
        long value = first & 0x3F;
        for (int i = 1; i < size; i++) {
            value = value << 8 | (in[position++] & 255);
        }
        return value;
    }

    public byte[] readBytes(int count) {
        byte[] result = new byte[count];
        System.arraycopy(in, position, result, 0, count);
        position += count;
        return result;
    }

    public int available() {
        return in.length - position;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
