package EvdeVan;

class ByteUtils {
    public static String toHexDump(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            text.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 255));
        }
        return text.toString();
    }
}
