/*
 * Builds an HTTP/2 SETTINGS frame: the setters queue id and value pairs, encode writes them as the
 * frame's payload, and describe lists them after the base frame's text.
 */
package EvdeVan;

import java.util.Vector;

class SettingsFrame extends Http2Frame {
    private final Vector<int[]> settings = new Vector<int[]>();

    public SettingsFrame() {
        // Frame type 4 is SETTINGS in HTTP/2.
        setType(4);
    }

    public void setMaxConcurrentStreams(int value) {
        // Id 3 is SETTINGS_MAX_CONCURRENT_STREAMS, and id 4 below is SETTINGS_INITIAL_WINDOW_SIZE.
        put(3, value);
    }

    public void setInitialWindowSize(int value) {
        put(4, value);
    }

    void put(int id, int value) {
        // Pairs keep call order and repeats are kept, so one id set twice is sent twice.
        settings.add(new int[] { id, value });
    }

    @Override
    public byte[] encode() {
        BinaryBuffer out = new BinaryBuffer();
        // The payload is rebuilt from the list on every call, the id going out as two bytes, high
        // byte first, before the value.
        for (int[] setting : settings) {
            out.writeByte(setting[0] >> 8);
            out.writeByte(setting[0]);
            out.writeInt(setting[1]);
        }
        setData(out.toByteArray());
        return super.encode();
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder(super.describe());
        for (int[] setting : settings) {
            text.append(", ").append(setting[0]).append('=').append(setting[1]);
        }
        return text.toString();
    }
}
