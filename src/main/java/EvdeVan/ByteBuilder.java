package EvdeVan;

import java.io.ByteArrayOutputStream;

class ByteBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void appendByte(byte value) {
        bytes.write(value);
    }

    public void appendBytes(byte[] value) {
        bytes.write(value, 0, value.length);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
