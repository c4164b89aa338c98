/*
 * Builds and reads big-endian binary fields. The write methods append to an internal stream that
 * toByteArray returns, while the read methods move a cursor over the array given to the
 * constructor. The two sides are independent, so reading needs the byte[] constructor.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;

class BinaryBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int position = 0;

    public BinaryBuffer() {
    }

    public BinaryBuffer(byte[] data) {
        this.in = data;
    }

    public void writeByte(int value) {
        out.write(value);
    }

    public void writeBytes(byte[] value) {
        out.write(value, 0, value.length);
    }

    /**
     * The most significant byte goes first, and writeByte keeps only the low 8 bits of each
     * shifted value.
     */
    public void writeInt(int value) {
        writeByte(value >> 24);
        writeByte(value >> 16);
        writeByte(value >> 8);
        writeByte(value);
    }

    public int readByte() {
        if (position >= in.length) {
            throw new Http2Exception(6, "FRAME_SIZE_ERROR: frame ends before its fields.");
        }
        // The byte is sign-extended, so values above 127 come back negative.
        return in[position++];
    }

    public byte[] readBytes(int count) {
        // A negative count, or one that reaches past the end, fails before anything is copied, so
        // position does not move.
        if (count < 0 || position + count > in.length) {
            throw new Http2Exception(6, "FRAME_SIZE_ERROR: frame ends before its fields.");
        }
        byte[] result = new byte[count];
        System.arraycopy(in, position, result, 0, count);
        position += count;
        return result;
    }

    public int readInt() {
        // Each byte is masked with 255 to undo sign extension, so the bytes 01 02 03 04 give
        // 0x01020304.
        return (readByte() & 255) << 24 | (readByte() & 255) << 16 | (readByte() & 255) << 8 | (readByte() & 255);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }
}
