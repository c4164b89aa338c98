/*
 * Holds a frame as a type and a payload, written as two variable-length integers (the type, then
 * the payload length) followed by the payload bytes. Subclasses fill the payload in encodePayload
 * before writing and read their fields in decodePayload after reading.
 */
package EvdeVan;

class Http3Frame {
    protected long type = 0;
    protected byte[] payload = new byte[0];

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    protected void encodePayload() {
    }

    protected void decodePayload() {
    }

    public byte[] encode() {
        encodePayload();
        QuicBuffer out = new QuicBuffer();
        out.writeVarInt(type);
        out.writeVarInt(payload.length);
        out.writeBytes(payload);
        return out.toByteArray();
    }

    public void decode(byte[] frame) {
        QuicBuffer in = new QuicBuffer(frame);
        type = in.readVarInt();
        payload = in.readBytes((int) in.readVarInt());
        decodePayload();
    }
}
