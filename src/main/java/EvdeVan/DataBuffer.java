/*
 * Accumulates text by appending and hands it out as UTF-8 bytes; clear empties it so it can be
 * reused.
 */
package EvdeVan;

import java.nio.charset.StandardCharsets;

class DataBuffer {
    private final StringBuilder text = new StringBuilder();

    public void clear() {
        text.setLength(0);
    }

    /**
     * Counts UTF-16 chars, so for non-ASCII text it is smaller than toBytes().length.
     */
    public int length() {
        return text.length();
    }

    public void append(String value) {
        text.append(value);
    }

    public byte[] toBytes() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
