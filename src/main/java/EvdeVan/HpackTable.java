package EvdeVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class HpackTable implements Owner {
    static final String[][] STATIC_TABLE = {
        { ":authority", "" }, { ":method", "GET" }, { ":method", "POST" }, { ":path", "/" },
        { ":path", "/index.html" }, { ":scheme", "http" }, { ":scheme", "https" }, { ":status", "200" },
        { ":status", "204" }, { ":status", "206" }, { ":status", "304" }, { ":status", "400" },
        { ":status", "404" }, { ":status", "500" }, { "accept-charset", "" }, { "accept-encoding", "gzip, deflate" },
        { "accept-language", "" }, { "accept-ranges", "" }, { "accept", "" }, { "access-control-allow-origin", "" },
        { "age", "" }, { "allow", "" }, { "authorization", "" }, { "cache-control", "" },
        { "content-disposition", "" }, { "content-encoding", "" }, { "content-language", "" }, { "content-length", "" },
        { "content-location", "" }, { "content-range", "" }, { "content-type", "" }, { "cookie", "" },
        { "date", "" }, { "etag", "" }, { "expect", "" }, { "expires", "" },
        { "from", "" }, { "host", "" }, { "if-match", "" }, { "if-modified-since", "" },
        { "if-none-match", "" }, { "if-range", "" }, { "if-unmodified-since", "" }, { "last-modified", "" },
        { "link", "" }, { "location", "" }, { "max-forwards", "" }, { "proxy-authenticate", "" },
        { "proxy-authorization", "" }, { "range", "" }, { "referer", "" }, { "refresh", "" },
        { "retry-after", "" }, { "server", "" }, { "set-cookie", "" }, { "strict-transport-security", "" },
        { "transfer-encoding", "" }, { "user-agent", "" }, { "vary", "" }, { "via", "" },
        { "www-authenticate", "" } };

    private final Vector<String[]> entries = new Vector<String[]>();
    private int size = 0;
    private int maxSize = 4096;

    public void clear() {
        entries.clear();
        size = 0;
        maxSize = 4096;
    }

    public String[] getEntry(int index) {
        if (index >= 1 && index <= STATIC_TABLE.length) {
            return STATIC_TABLE[index - 1];
        }
        int dynamic = index - STATIC_TABLE.length - 1;
        if (dynamic < 0 || dynamic >= entries.size()) {
            throw new Http2Exception(9, "COMPRESSION_ERROR: no header table entry " + index + ".");
        }
        return entries.get(dynamic);
    }

    public void addEntry(String name, String value) {
        entries.add(0, new String[] { name, value });
        size += name.length() + value.length() + 32;
        evict();
    }

    public void setMaxSize(int size) {
        maxSize = size;
        evict();
    }

    private void evict() {
        while (size > maxSize && entries.size() > 0) {
            String[] last = entries.remove(entries.size() - 1);
            size -= last[0].length() + last[1].length() + 32;
        }
    }

    // Every field is sent as a literal without indexing, so the peer's table is never changed.
    public byte[] encode(Vector headers) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object header : headers) {
            String name = ((String[]) header)[0].toLowerCase();
            int nameIndex = 0;
            for (int i = 0; i < STATIC_TABLE.length && nameIndex == 0; i++) {
                if (STATIC_TABLE[i][0].equals(name)) {
                    nameIndex = i + 1;
                }
            }
            writeInteger(out, 0, 4, nameIndex);
            if (nameIndex == 0) {
                writeString(out, name);
            }
            writeString(out, ((String[]) header)[1]);
        }
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeInteger(out, 0, 7, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeInteger(ByteArrayOutputStream out, int first, int prefixBits, int value) {
        int max = (1 << prefixBits) - 1;
        if (value < max) {
            out.write(first | value);
            return;
        }
        out.write(first | max);
        value -= max;
        while (value >= 128) {
            out.write((value & 127) | 128);
            value >>= 7;
        }
        out.write(value);
    }
}
