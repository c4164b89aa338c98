package EvdeVan;

public class HexUtil {
    public static byte parseHexByte(byte[] data, int offset) {
        int high = offset < data.length ? Character.digit(data[offset], 16) : -1;
        int low = offset + 1 < data.length ? Character.digit(data[offset + 1], 16) : -1;
        if (high < 0 || low < 0) {
            throw new ArchiveException(0, "Invalid hex escape at position " + offset);
        }
        return (byte) (high << 4 | low);
    }
}
