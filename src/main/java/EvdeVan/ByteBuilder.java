/*
 * Collects bytes and decodes them as text in a chosen charset, which is UTF-8 unless one is set.
 */
package EvdeVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ByteBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Charset charset = StandardCharsets.UTF_8;

    public void setCharset(String name) {
        // A null or empty name falls back to UTF-8, and an unknown name makes Charset.forName
        // throw.
        charset = name == null || name.length() == 0 ? StandardCharsets.UTF_8 : Charset.forName(name);
    }

    public void appendByte(byte value) {
        bytes.write(value);
    }

    public void appendBytes(byte[] value) {
        bytes.write(value, 0, value.length);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public String toDecodedString() {
        // The charset in effect at this call is the one used, so it can be set after the bytes are
        // appended.
        return new String(bytes.toByteArray(), charset);
    }
}
